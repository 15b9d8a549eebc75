/*
 * Builds one of two objects from two untyped arguments, chosen by kind: kind 0 makes a
 * WhitePageCapture from a Long and a Date, and any other kind makes an HtmlUtils image tag from a
 * String and a CssClass.
 */
package capture;

import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture;

import app.functional.BiFunction;
import app.util.HtmlUtils;

import java.util.Date;

public final class PageCaptureFactory implements BiFunction {
  public static final PageCaptureFactory WHITE_PAGE_FACTORY = new PageCaptureFactory(0);
  public static final PageCaptureFactory IMAGE_TAG_FACTORY = new PageCaptureFactory(1);
  public final int kind;

  @Override
  public Object apply(Object a, Object b) {
    switch (kind) {
      case 0:
        // The casts are unchecked, so an argument of the wrong type throws ClassCastException.
        return new WhitePageCapture((Long) a, (Date) b);
      default:
        return HtmlUtils.imageTag((String) a, (HtmlUtils.CssClass) b);
    }
  }

  public PageCaptureFactory(int kind) {
    this.kind = kind;
  }
}
