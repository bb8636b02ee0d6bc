/*
 * Stand-in for the RippleEffect library's RippleView: a RelativeLayout without the ripple
 * animation. DURATION is the ripple's length in ms, which callers wait before acting.
 */
package com.andexert.rippleeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
    public static final int DURATION = 400;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
