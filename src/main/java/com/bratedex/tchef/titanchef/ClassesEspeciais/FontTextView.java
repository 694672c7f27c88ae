/*
 * Each constructor only passes its arguments to TextView, so the view behaves like a plain
 * TextView and adds no font handling of its own.
 */
package com.bratedex.tchef.titanchef.ClassesEspeciais;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
