package com.sellaza.sskenarc;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's Button, created in code and declared in layouts.
 */
public class MyButton extends AppCompatButton {

    public MyButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; without it a layout declaring MyButton could not be
     * inflated.
     */
    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
