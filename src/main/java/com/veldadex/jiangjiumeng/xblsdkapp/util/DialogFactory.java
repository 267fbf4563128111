/*
 * Turns a DialogAdapter's parameter map into an AlertDialog. The strings become the message and
 * button labels, the flags choose whether the dialog can be cancelled and whether a right button
 * exists, and each button or close event calls back into the adapter.
 */
package com.veldadex.jiangjiumeng.xblsdkapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Prompt dialogs built from a DialogAdapter: the left button calls onLeftClick, the right one
 * (absent with hideOneButton) onRightClick; with closeEnabled the dialog can be cancelled, which
 * calls onCloseClick. onDismissDialog follows every close.
 */
public class DialogFactory {

    public static void showSimplePromptDialog(Activity activity, final DialogAdapter adapter) {
        // Parameters are cast without checks: a prompt or label that is not a String, or a
        // rightColor that is not an Integer, throws ClassCastException, while a missing one is
        // just null.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage((String) adapter.getParameter("prompt"))
                .setCancelable(Boolean.TRUE.equals(adapter.getParameter("closeEnabled")))
                .setNegativeButton((String) adapter.getParameter("leftCommand"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.onLeftClick();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a cancel gets here, such as the back key when closeEnabled is set;
                        // button taps dismiss the dialog without cancelling it.
                        adapter.onCloseClick();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after a click or a cancel alike, since AlertDialog dismisses itself
                        // in both cases.
                        adapter.onDismissDialog();
                    }
                });
        if (!Boolean.TRUE.equals(adapter.getParameter("hideOneButton"))) {
            builder.setPositiveButton((String) adapter.getParameter("rightCommand"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    adapter.onRightClick();
                }
            });
        }
        // The buttons exist only once the dialog is shown, so the colour is applied after show.
        AlertDialog dialog = builder.show();
        Object rightColor = adapter.getParameter("rightColor");
        if (rightColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor((Integer) rightColor);
        }
    }

    /**
     * Shows the same prompt dialog; nothing specific to downloads is added.
     */
    public static void showDownloadfileDialog(Activity activity, DialogAdapter adapter) {
        showSimplePromptDialog(activity, adapter);
    }
}
