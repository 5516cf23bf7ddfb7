/* Stand-in for the QQ Open SDK (not served): see Tencent. The answer of a login, share or user-info call. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
