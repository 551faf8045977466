/*
 * Stand-in for the SlideHolder widget of the com.agimind library, which no registry serves.
 * It holds two children, the menu first, with a fixed width and android:visibility="gone", and
 * the content second; toggle() opens the menu by sliding the content aside by the menu's width,
 * and closes it again.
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
        View menu = getChildAt(0);
        boolean open = menu.getVisibility() == View.VISIBLE;
        menu.setVisibility(open ? View.GONE : View.VISIBLE);
        getChildAt(1).setTranslationX(open ? 0 : menu.getLayoutParams().width);
    }
}
