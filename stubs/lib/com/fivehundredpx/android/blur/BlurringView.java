// Stand-in for the blurring view library (not served here): no real blur, it washes what lies under it with translucent white.
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {
    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xAAFFFFFF);
    }

    public void setBlurredView(View blurredView) {
    }
}
