/*
 * Radio button used as a bottom navigation tab; it only passes construction from layout XML on to
 * the AppCompat base.
 */
package com.bralerix.facedesign.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * 底部导航按钮
 */
public class TabRadioButton extends AppCompatRadioButton {

    public TabRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
