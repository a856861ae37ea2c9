/*
 * A plain AppCompatTextView. Its three constructors only forward to the superclass, covering
 * creation from code, from layout XML, and with a default style attribute.
 */
package com.melraren.homeworkoutsuite.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's plain text view, named in layouts.
 */
public class RegularText extends AppCompatTextView {

    public RegularText(Context context) {
        super(context);
    }

    public RegularText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegularText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
