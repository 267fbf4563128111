/*
 * An ImageView subclass with the two constructors needed to create it in code and from layout XML;
 * behaviour is unchanged.
 */
package com.veldadex.jiangjiumeng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
