/*
 * Forwards a furniture item and its request-info URL to the catalog view when clicked, along with
 * the request_info string resolved through the owning holder. All four values are fixed at
 * construction.
 */
package app.ui.click;

import android.view.View;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.core.model.objects.server.Furniture;

import catalog.CatalogView;
import app.deeplink.FlavorStringsKt;
import listeners.FurnitureEventListener;

public final class RequestInfoClickListener implements View.OnClickListener {
  public final CatalogView catalogController;
  public final Furniture furniture;
  public final String requestInfoUrl;
  public final FurnitureDescriptionHolder owner;

  @Override
  public void onClick(View view) {
    FurnitureEventListener catalogController = this.catalogController;
    Furniture furniture = this.furniture;
    String requestInfoUrl = this.requestInfoUrl;
    FurnitureDescriptionHolder owner = this.owner;
    // The label is resolved through the holder on each click instead of being stored.
    catalogController.onFurnitureUpdated(furniture, requestInfoUrl,
            FlavorStringsKt.getHolderString(owner, R.string.request_info));
  }

  public RequestInfoClickListener(
          CatalogView catalogController, Furniture furniture, String requestInfoUrl,
          FurnitureDescriptionHolder owner) {
    this.catalogController = catalogController;
    this.furniture = furniture;
    this.requestInfoUrl = requestInfoUrl;
    this.owner = owner;
  }
}
