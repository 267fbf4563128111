// Stand-in for Unity's UnityPlayer (the host engine is not rebuilt here): a plain placeholder view
// that sets currentActivity for the plug-ins and logs each UnitySendMessage answer.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(activity);
        label.setText("Unity");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setFocusable(true);
    }

    /**
     * Unlike Unity, which delivers the message to a scene object, this only prints and logs it.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + text;
        System.out.println(line);
        Log.i("Unity", line);
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
