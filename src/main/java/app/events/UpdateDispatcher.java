/*
 * Forwards an observable update to ObjectSelector with its owner. Kind 0 casts the argument to
 * Furniture2 for onFurnitureUpdate. Any other kind casts it to Model3DObj for onObjectUpdate.
 */
package app.events;

import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import event.Observable2;

public final class UpdateDispatcher implements Observable2.Listener
{
  public final int kind;
  public final ObjectSelector owner;

  public UpdateDispatcher(final ObjectSelector owner, final int kind)
  {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onUpdate(final Object argument)
  {
    switch (this.kind)
    {
      case 0:
        ObjectSelector.onFurnitureUpdate(this.owner, (Furniture2)argument);
        return;
      default:
        ObjectSelector.onObjectUpdate(this.owner, (Model3DObj)argument);
        return;
    }
  }
}
