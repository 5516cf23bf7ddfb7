/*
 * Receives payment answers from WeChat: handleIntent parses the intent that started or re-entered
 * the activity and calls onResp. onResp passes the error code of pay responses only to the shared
 * WxPayManager instance, then closes the activity.
 */
package com.priratec.hundredmetres.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priratec.hundredmetres.WxPayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers the answer of a payment here; its error code goes to WxPayManager, which tells
 * the payment that is waiting, and the page closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery before it is parsed.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayManager.Companion.getInstance().notifyResult(resp.errCode);
        }
        // Closes on every response, pay or not.
        finish();
    }
}
