/*
 * Receives WeChat's payment result. onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent. onResp turns a pay reply into an event on EventBus's default bus, and each
 * call then closes the screen.
 */
package com.drarilia.shendai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.event.WeChatPaySuccessEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat hands its pay result to this screen. It posts the result as a WeChatPaySuccessEvent with
 * the payment_type the paying screen stored, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wechat_id));
        // handleIntent returns false for an intent it cannot parse, and such a launch closes at
        // once.
        if (!api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay replies post an event; other types close silently. The payment type stored by
        // the paying screen tells the subscriber which payment the result belongs to.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is paid, -2 cancelled, anything else failed.
            EventBus.getDefault().post(new WeChatPaySuccessEvent(resp.errCode == 0, resp.errStr,
                    SharedPreferencesDB.getInstance(this).getPaymentType()));
        }
        finish();
    }
}
