package com.sellaza.sskenarc;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's TextView, created in code and declared in layouts.
 */
public class MyTextView1 extends AppCompatTextView {

    public MyTextView1(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; without it a layout declaring MyTextView1 could not
     * be inflated.
     */
    public MyTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
