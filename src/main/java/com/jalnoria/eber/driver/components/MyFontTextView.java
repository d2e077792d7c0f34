/*
 * A TextView subclass whose XML-inflation constructor only forwards to the parent, adding no
 * behaviour.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyFontTextView extends TextView {

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
