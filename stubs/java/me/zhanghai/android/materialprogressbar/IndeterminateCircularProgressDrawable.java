// Stand-in for materialprogressbar's IndeterminateCircularProgressDrawable (not served;
// material-dialogs needs it): a solid shape in the tint colour, no animation.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;

public class IndeterminateCircularProgressDrawable extends HorizontalProgressDrawable {
    public IndeterminateCircularProgressDrawable(Context context) {
        super(context);
    }
}
