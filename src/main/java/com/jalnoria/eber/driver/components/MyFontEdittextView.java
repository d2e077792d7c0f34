/*
 * A plain EditText subclass; the constructor passes context and XML attributes straight to the
 * parent.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyFontEdittextView extends EditText {

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
