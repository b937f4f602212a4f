/* Stand-in for the QQ share SDK (com.tencent.tauth): the listener of a QQ call. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
