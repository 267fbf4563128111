// Stand-in for Baidu's banner ad view (the ad SDK is not served): a plain placeholder banner.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, String adPlaceId) {
        super(context);
        setText("AD");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setListener(AdViewListener listener) {
    }

    public void destroy() {
    }
}
