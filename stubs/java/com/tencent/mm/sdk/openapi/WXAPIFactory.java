// Stand-in for the WeChat SDK: answers every request by starting the app's wxapi entry activity, as WeChat would; payments answer unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /** The answer to a pay request: -2 = cancelled by the user (unpaid). */
    private static final int PAY_ERR_CODE = -2;

    private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    private static final String EXTRA_TRANSACTION = "wx_resp_transaction";
    private static final String EXTRA_PREPAY_ID = "wx_resp_prepay_id";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // WeChat is never opened, unlike in the WeChat SDK. The app's own entry activity
                // is started at once with a ready answer, and a pay request answers -2, so nothing
                // is paid.
                boolean pay = req instanceof PayReq;
                Intent intent = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERR_CODE, pay ? PAY_ERR_CODE : 0);
                intent.putExtra(EXTRA_TRANSACTION, req.transaction);
                if (pay) intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
                BaseResp resp;
                if (intent.hasExtra(EXTRA_PREPAY_ID)) {
                    resp = new PayResp();
                    ((PayResp) resp).prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                } else {
                    resp = new BaseResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
