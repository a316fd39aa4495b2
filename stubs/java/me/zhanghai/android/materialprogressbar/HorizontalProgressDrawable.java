// Stand-in for materialprogressbar's HorizontalProgressDrawable (not served; material-dialogs
// needs it): a solid bar in the tint colour.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class HorizontalProgressDrawable extends Drawable {
    private final Paint paint = new Paint();

    public HorizontalProgressDrawable(Context context) {
        paint.setColor(Color.GRAY);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        if (tint != null)
            paint.setColor(tint.getDefaultColor());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Fills the whole bounds whatever the level, unlike the library's drawable, which draws
        // progress.
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
