package com.sellaza.sskenarc;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's EditText, created in code and declared in layouts.
 */
public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; without it a layout declaring MyEditText could not
     * be inflated.
     */
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
