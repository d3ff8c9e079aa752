/*
 * Fills a PayReq with the app's WeChat id from MyApplication and the given prepay id, nonce and
 * timestamp, then sends it through the API passed in.
 */
package com.elnemex.fxl.wxapi;

import com.elnemex.fxl.base.MyApplication;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * WeChat pay. WeChat reports the result to WXPayEntryActivity.
 */
public class WXHelper {

    public static void pay(IWXAPI api, String prepayId, String nonceStr, String timestamp) {
        PayReq req = new PayReq();
        req.appId = MyApplication.weixin_appid;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timestamp;
        // A fixed value, the same for every payment.
        req.packageValue = "Sign=WXPay";
        api.sendReq(req);
    }
}
