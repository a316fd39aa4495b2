package dlz.app.briefschreibenB1.utils;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Turns one view away on its Y axis and the other in, for an animator running from 0 to 1: the
 * first half turns "from" to 90 degrees while it shrinks a little, the second half turns "to" in
 * from -90 degrees while it grows back.
 */
public class FlipListener implements ValueAnimator.AnimatorUpdateListener {
    private final View from;
    private final View to;

    public FlipListener(View from, View to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        if (fraction < 0.5f) {
            // 0..0.5 maps to 0..1 of the first half
            float half = fraction * 2;
            from.setRotationY(90 * half);
            from.setScaleX(1 - 0.2f * half);
            from.setScaleY(1 - 0.2f * half);
            from.setVisibility(View.VISIBLE);
            to.setVisibility(View.GONE);
        } else {
            // 0.5..1 maps to 1..0 of the second half
            float half = (1 - fraction) * 2;
            to.setRotationY(-90 * half);
            to.setScaleX(1 - 0.2f * half);
            to.setScaleY(1 - 0.2f * half);
            from.setVisibility(View.GONE);
            to.setVisibility(View.VISIBLE);
        }
    }
}
