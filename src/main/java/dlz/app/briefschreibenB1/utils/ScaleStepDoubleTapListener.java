package dlz.app.briefschreibenB1.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import me.relex.photodraweeview.Attacher;

/**
 * Each double tap zooms in by one step around the tap point; past the maximum it goes back to the
 * minimum.
 */
public class ScaleStepDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    private final Attacher attacher;
    private final float step;

    public ScaleStepDoubleTapListener(Attacher attacher, float step) {
        this.attacher = attacher;
        this.step = step;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float scale = attacher.getScale() + step;
        if (scale > attacher.getMaximumScale())
            scale = attacher.getMinimumScale();
        attacher.setScale(scale, e.getX(), e.getY(), true);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
