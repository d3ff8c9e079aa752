package com.elnemex.fxl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.ui.dingdan.DingdanQuerenActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Receives WeChat's pay result and posts PaySuccessEvent: 1 when paid, 0 otherwise.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MyApplication.weixin_appid);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new DingdanQuerenActivity.DingdanQuerenFragment.PaySuccessEvent(resp.errCode == 0 ? 1 : 0));
        finish();
    }
}
