package com.veldadex.jiangjiumeng.xblsdkapp.util;

import java.util.HashMap;

/**
 * Parameters of a DialogFactory prompt (prompt, leftCommand, rightCommand, closeEnabled,
 * hideOneButton, rightColor) and the callbacks of its buttons; override the ones needed.
 */
public class DialogAdapter {

    private final HashMap<String, Object> mParameters = new HashMap<>();

    public DialogAdapter putParameter(String key, Object value) {
        mParameters.put(key, value);
        return this;
    }

    Object getParameter(String key) {
        return mParameters.get(key);
    }

    public void onCloseClick() {
    }

    public void onLeftClick() {
    }

    public void onRightClick() {
    }

    public void onDismissDialog() {
    }
}
