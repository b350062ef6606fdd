// Stand-in for the blurring view library (not served here): no real blur, it dims what lies under it.
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {
    private View blurredView;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xAAFFFFFF);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }
}
