// Stand-in for photodraweeview's Attacher (not served here): holds the zoom scale between its
// minimum and maximum and applies it to the view around the focal point (no animation).
package me.relex.photodraweeview;

import android.view.View;

public class Attacher {
    private final View view;
    private final float minimumScale = 1f;
    private final float maximumScale = 3f;
    private float scale = 1f;

    Attacher(View view) {
        this.view = view;
    }

    public float getScale() {
        return scale;
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        this.scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        view.setPivotX(focalX);
        view.setPivotY(focalY);
        view.setScaleX(this.scale);
        view.setScaleY(this.scale);
    }
}
