/*
 * Stand-in for the SlideHolder widget of the com.agimind library, which no registry serves.
 * It holds two children, the menu first and the content second; toggle() opens the menu in
 * place of the content and closes it again. Start the menu child as android:visibility="gone".
 */
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {

    public SlideHolder(Context context) {
        super(context);
    }

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void toggle() {
        boolean open = getChildAt(0).getVisibility() == View.VISIBLE;
        getChildAt(0).setVisibility(open ? View.GONE : View.VISIBLE);
        getChildAt(1).setVisibility(open ? View.VISIBLE : View.GONE);
    }
}
