/*
 * Tracks running property animations per View, so that a new animation on a property first cancels
 * the one already driving it. A ViewAnimatorTags map from AnimatedProperty to ObjectAnimator is
 * kept as a view tag and created on first use. animateProperty builds a one-property animator and
 * animateProperties builds one animator over several properties; each registers its animator under
 * every property it drives and removes those entries on end or cancel. cancelAnimations cancels
 * and forgets the animators for the given properties, or for all of them when given none. The
 * returned animators are not started here.
 */
package app.deeplink;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import androidx.annotation.NonNull;

import app.util.Pair2;

import java.io.Serializable;
import java.util.HashMap;

public final class ViewAnimatorTags implements Serializable {
    /**
     * Keys are AnimatedProperty values. One animator made by animateProperties is stored under
     * several keys.
     */
    public final HashMap animatorsByProperty = new HashMap();

    /**
     * Each constant carries the View property name that ObjectAnimator resolves to a setter by
     * reflection, for example "alpha" to setAlpha.
     */
    public enum AnimatedProperty {
        ALPHA("alpha"),
        TRANSLATION_X("translationX"),
        TRANSLATION_Y("translationY"),
        SCALE_X("scaleX"),
        SCALE_Y("scaleY");

        private final String propertyName;

        AnimatedProperty(String propertyName) {
            this.propertyName = propertyName;
        }
    }

    public static ObjectAnimator animateProperty(@NonNull final View view, @NonNull final AnimatedProperty animatedProperty, float... values) {
        // The holder lives under one fixed tag key on the view, so all calls for a given view
        // share one map.
        ViewAnimatorTags viewAnimatorTags = (ViewAnimatorTags) view.getTag(-1323758828);
        if (viewAnimatorTags == null) {
            viewAnimatorTags = new ViewAnimatorTags();
            view.setTag(-1323758828, viewAnimatorTags);
        }
        final ViewAnimatorTags viewAnimatorTags2 = viewAnimatorTags;
        // The old animator is cancelled and its entry removed before the new one is put, so the
        // old animator's listener never removes the new entry.
        viewAnimatorTags2.cancelAnimations(animatedProperty);
        final ObjectAnimator propertyAnimator = ObjectAnimator.ofFloat(view, animatedProperty.propertyName, values);
        // On end or cancel, the listener detaches itself and drops this property's entry.
        propertyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public final void onAnimationCancel(Animator animator) {
                propertyAnimator.removeListener(this);
                viewAnimatorTags2.animatorsByProperty.remove(animatedProperty);
            }

            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public final void onAnimationEnd(Animator animator) {
                propertyAnimator.removeListener(this);
                viewAnimatorTags2.animatorsByProperty.remove(animatedProperty);
            }
        });
        viewAnimatorTags2.animatorsByProperty.put(animatedProperty, propertyAnimator);
        return propertyAnimator;
    }

    /**
     * Pairs one property with its keyframe values for animateProperties.
     */
    public static final class PropertyValuesPair extends Pair2<AnimatedProperty, float[]> {
        public PropertyValuesPair(AnimatedProperty animatedProperty, float[] values) {
            super(animatedProperty, values);
        }
    }

    public static ObjectAnimator animateProperties(@NonNull View view, PropertyValuesPair... propertyValuesPairArr) {
        ViewAnimatorTags viewAnimatorTags = (ViewAnimatorTags) view.getTag(-1323758828);
        if (viewAnimatorTags == null) {
            viewAnimatorTags = new ViewAnimatorTags();
            view.setTag(-1323758828, viewAnimatorTags);
        }
        final ViewAnimatorTags viewAnimatorTags2 = viewAnimatorTags;
        int length = propertyValuesPairArr.length;
        // Every requested property is cancelled first. An older animator that covered several
        // properties is cancelled as a whole even when only one of them overlaps.
        for (int i = 0; i < length; i++) {
            viewAnimatorTags2.cancelAnimations(propertyValuesPairArr[i].first);
        }
        PropertyValuesHolder[] propertyValuesHolderArr = new PropertyValuesHolder[propertyValuesPairArr.length];
        for (int i2 = 0; i2 < propertyValuesPairArr.length; i2++) {
            propertyValuesHolderArr[i2] = PropertyValuesHolder.ofFloat(propertyValuesPairArr[i2].first.propertyName, propertyValuesPairArr[i2].second);
        }
        // A single animator drives all the holders together; an empty argument gives an animator
        // with no properties.
        final ObjectAnimator groupAnimator = ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolderArr);
        int length2 = propertyValuesPairArr.length;
        for (int i3 = 0; i3 < length2; i3++) {
            Pair2 pair2 = propertyValuesPairArr[i3];
            // The same animator is stored under every property it drives, so a later cancel of any
            // one of those properties stops all of them.
            viewAnimatorTags2.animatorsByProperty.put((AnimatedProperty) pair2.first, groupAnimator);
        }
        // On end or cancel, this listener removes every property the group animator was registered
        // under.
        groupAnimator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public final void onAnimationCancel(Animator animator) {
                groupAnimator.removeListener(this);
                PropertyValuesPair[] propertyValuesPairArr2 = propertyValuesPairArr;
                int length3 = propertyValuesPairArr2.length;
                for (int i4 = 0; i4 < length3; i4++) {
                    viewAnimatorTags2.animatorsByProperty.remove(propertyValuesPairArr2[i4].first);
                }
            }

            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public final void onAnimationEnd(Animator animator) {
                groupAnimator.removeListener(this);
                PropertyValuesPair[] propertyValuesPairArr2 = propertyValuesPairArr;
                int length3 = propertyValuesPairArr2.length;
                for (int i4 = 0; i4 < length3; i4++) {
                    viewAnimatorTags2.animatorsByProperty.remove(propertyValuesPairArr2[i4].first);
                }
            }
        });
        return groupAnimator;
    }

    public final void cancelAnimations(AnimatedProperty... animatedPropertyArr) {
        // An empty argument means all five properties: the method calls itself once with
        // AnimatedProperty.values().
        if (animatedPropertyArr.length <= 0) {
            cancelAnimations(AnimatedProperty.values());
            return;
        }
        for (AnimatedProperty animatedProperty : animatedPropertyArr) {
            ObjectAnimator objectAnimator = (ObjectAnimator) this.animatorsByProperty.get(animatedProperty);
            if (objectAnimator != null) {
                // An animator that was never started does not call its cancel listener, so the
                // entry is also removed here.
                objectAnimator.cancel();
                this.animatorsByProperty.remove(animatedProperty);
            }
        }
    }
}
