/*
 * Handles the QQ SDK login callbacks: on success it reads openid, access_token and expires_in from
 * the JSON response and posts them as a QQAuthEvent on RxBus; errors and cancellation only show a
 * toast.
 */
package com.priratec.hundredmetres.base;

import android.content.Context;

import com.renvafen.utils.LogUtil;
import com.renvafen.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.priratec.hundredmetres.model.event.QQAuthEvent;

import org.json.JSONObject;

public class QQLoginListener implements IUiListener {

    private Context context = null;

    public QQLoginListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        try {
            // getString throws JSONException when any of the three keys is missing, and the catch
            // then shows the retry toast and posts no event.
            String openID = jsonResponse.getString("openid");
            String accessToken = jsonResponse.getString("access_token");
            String expires = jsonResponse.getString("expires_in");
            QQAuthEvent event = new QQAuthEvent();
            event.openId = openID;
            event.access_token = accessToken;
            event.expires = expires;
            // Sent with post, not postSticky, so only subscribers already observing QQAuthEvent
            // receive it.
            RxBus.getInstance().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "QQ登录授权错误，请重试");
        }

    }

    @Override
    public void onError(UiError e) {
        // Logs code, message and detail from the UiError before telling the user.
        LogUtil.e("onError: code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
        ToastUtils.show(context, "QQ登录错误，请重试");
    }

    @Override
    public void onCancel() {
        ToastUtils.show(context, "QQ登录取消");
    }
}
