/*
 * Stand-in for the Alibaba Baichuan trade SDK (Taobao), which no registry serves and which is
 * another shop's service: it is not rebuilt. Its init always answers that the SDK is absent.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        if (callback != null) callback.onFailure(-1, "Baichuan SDK stand-in: not available");
    }
}
