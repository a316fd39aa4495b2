// Stand-in for materialprogressbar's IndeterminateHorizontalProgressDrawable (not served;
// material-dialogs needs it): the same solid bar.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;

public class IndeterminateHorizontalProgressDrawable extends HorizontalProgressDrawable {
    public IndeterminateHorizontalProgressDrawable(Context context) {
        super(context);
    }
}
