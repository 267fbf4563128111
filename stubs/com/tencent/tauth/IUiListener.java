// Stand-in for the QQ sign-in SDK (not served): the answer of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();

    void onError(UiError e);
}
