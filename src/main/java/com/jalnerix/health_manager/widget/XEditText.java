/*
 * An AppCompatEditText subclass that adds no behaviour. Its three constructors pass their
 * arguments straight to the matching superclass constructors, so it inflates from layouts and
 * behaves exactly like its parent.
 */
package com.jalnerix.health_manager.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 项目里统一使用的输入框。
 */
public class XEditText extends AppCompatEditText {

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
