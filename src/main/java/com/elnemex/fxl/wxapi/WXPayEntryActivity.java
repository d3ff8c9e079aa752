package com.elnemex.fxl.wxapi;

import com.elnemex.fxl.ui.dingdan.DingdanQuerenActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

/**
 * Receives WeChat's pay result and posts PaySuccessEvent: 1 when paid, 0 otherwise.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new DingdanQuerenActivity.DingdanQuerenFragment.PaySuccessEvent(resp.errCode == 0 ? 1 : 0));
        finish();
    }
}
