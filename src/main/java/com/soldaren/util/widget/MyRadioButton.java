package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A tab button of the main screen's bottom bar: icon above its label. */
public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
