/* Stand-in for the Alibaba Baichuan SDK's Taobao login (not served): see AlibcLogin. */
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int code, String userId, String nick);

    void onFailure(int code, String msg);
}
