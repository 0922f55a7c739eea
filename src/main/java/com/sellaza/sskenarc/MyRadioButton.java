package com.sellaza.sskenarc;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * The app's RadioButton, created in code and declared in layouts.
 */
public class MyRadioButton extends AppCompatRadioButton {

    public MyRadioButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; without it a layout declaring MyRadioButton could
     * not be inflated.
     */
    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
