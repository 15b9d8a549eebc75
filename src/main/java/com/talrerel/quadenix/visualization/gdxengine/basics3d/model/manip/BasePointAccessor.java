/*
 * Lets the tween engine read and write a point object's alpha. getValues fills one slot for ALPHA
 * and reports zero slots for any other type. setValues hides the point when the value is 0, shows
 * it again when a nonzero value arrives while it is hidden, then stores the alpha.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import aurelienribon.tweenengine.TweenAccessor;

import poi.PoiObject;

/** Our {@link PoiObject} accessor implementation */
public class BasePointAccessor<PointClass extends PoiObject> implements TweenAccessor<PointClass> {

  public static final int ALPHA = 0;

  @Override
  public int getValues(final PoiObject target, final int tweenType, final float[] returnValues) {
    int returnval;

    switch (tweenType) {
      case ALPHA:
        returnValues[0] = target.alpha;
        returnval = 1;
        break;

      default:
        returnval = 0;
        break;
    }

    return returnval;
  }

  @Override
  public void setValues(final PoiObject target, final int tweenType, final float[] newValues) {
    switch (tweenType) {
      case ALPHA:
        // The hide or show step runs before setAlpha, so the alpha is still stored when the value
        // is 0.
        if (newValues[0] == 0) {
          target.hide();
        } else if (!target.getVisibility()) {
          target.show();
        }
        target.setAlpha(newValues[0]);
        break;
      default:
        break;
    }
  }
}
