/*
 * Builds ObjectAnimators that slide, fade or rotate a view through its translation, alpha and
 * rotationY properties. Each method sets a duration and, for most, an interpolator, then starts
 * the animator before returning it, so callers get one already running and can attach listeners or
 * cancel it. The methods keep no shared state.
 */
package br.com.gardatix.tms.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class AnimatorUtil {

    /*
     *      slides in from the right (translationX 80 -> 0) while fading in
     */
    public static ObjectAnimator animateEnterRightToLeft(View viewToAnimate){
        // Offsets are in pixels, so the 80 px start covers a different physical distance on
        // screens of different density.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 80, 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,translationX, alpha);
        // Both fixed-offset enter methods run 500 ms with the default interpolator.
        animator.setDuration(500);
        animator.start();
        return animator;
    }

    /*
     *      slides in from the left (translationX -80 -> 0) while fading in
     */
    public static ObjectAnimator animateEnterLeftToRight(View viewToAnimate){
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", -80, 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,translationX, alpha);
        animator.setDuration(500);
        animator.start();
        return animator;
    }

    /*
     *      y axis rotation changing from 0 to -90 degrees
     */
    public static ObjectAnimator rotateYExit(View viewToAnimate){
        PropertyValuesHolder rotationY = PropertyValuesHolder.ofFloat("rotationY", 0f, -90);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,rotationY);
        // 100 ms each; the exit ends at -90 and the enter starts at -90, where the view is
        // edge-on, so running one after the other turns the view away and back without a visible
        // jump.
        animator.setDuration(100);
        animator.start();
        return animator;
    }

    /*
     *      y axis rotation changing from -90 to 0 degrees
     */
    public static ObjectAnimator rotateYEnter(View viewToAnimate){
        PropertyValuesHolder rotationY = PropertyValuesHolder.ofFloat("rotationY", -90, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,rotationY);
        animator.setDuration(100);
        animator.start();
        return animator;
    }

    /**
     * Starts one full view width to the left of its laid-out spot and slides to toX; a view not
     * yet laid out has width 0, so it would start at 0 and barely move.
     */
    public static ObjectAnimator animateEnterLeftToRight(View viewToAnimate, float toX, long animDurationInMs){
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", -viewToAnimate.getWidth(), toX);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,translationX);
        animator.setDuration(animDurationInMs);
        // A DecelerateInterpolator factor of 1.8 eases out more sharply than the default factor of
        // 1, so most of the travel happens early.
        animator.setInterpolator(new DecelerateInterpolator(1.8f));
        animator.start();
        return animator;
    }

    /**
     * Same slide and easing as above, but the caller gives both ends.
     */
    public static ObjectAnimator animateEnterLeftToRight(View viewToAnimate, float fromX, float toX, long animDurationInMs){
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", fromX, toX);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,translationX);
        animator.setDuration(animDurationInMs);
        animator.setInterpolator(new DecelerateInterpolator(1.8f));
        animator.start();
        return animator;
    }

    public static ObjectAnimator animateExitLeftToRight(View viewToAnimate, float fromX, long animDurationInMs){
        // Ends one view width to the right of its laid-out spot, pushing it off to the right; the
        // accelerate factor 2 starts slowly and speeds up.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", fromX, viewToAnimate.getWidth());
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,translationX);
        animator.setDuration(animDurationInMs);
        animator.setInterpolator(new AccelerateInterpolator(2f));
        animator.start();
        return animator;
    }

    /**
     * Same as above with an explicit end position.
     */
    public static ObjectAnimator animateExitLeftToRight(View viewToAnimate, float fromX, float toX, long animDurationInMs){
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", fromX, toX);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,translationX);
        animator.setDuration(animDurationInMs);
        animator.setInterpolator(new AccelerateInterpolator(2f));
        animator.start();
        return animator;
    }

    /**
     * fromY and toY are translationY values in pixels.
     */
    public static ObjectAnimator animateUpDown(View viewToAnimate, float fromY, float toY, long animDurationInMs){
        // Positive values move the view down and negative values up, relative to its laid-out
        // position.
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", fromY, toY);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,translationY);
        animator.setDuration(animDurationInMs);
        animator.setInterpolator(new DecelerateInterpolator(1.8f));
        animator.start();
        return animator;
    }

    /**
     * fromAlpha and toAlpha run from 0 (transparent) to 1 (opaque); with no interpolator set, the
     * default one applies.
     */
    public static ObjectAnimator animateAlpha(View viewToAnimate, float fromAlpha, float toAlpha, long animDurationInMs){
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", fromAlpha, toAlpha);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,alpha);
        animator.setDuration(animDurationInMs);
        animator.start();
        return animator;
    }
}
