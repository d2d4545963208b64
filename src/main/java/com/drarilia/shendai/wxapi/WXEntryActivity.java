/*
 * Receives WeChat's reply to a login request, handing each incoming intent to IWXAPI.handleIntent,
 * which calls onReq or onResp. Only a successful SendAuth reply continues: its code is posted to
 * the api/user/wechatLogin endpoint through HttpUtil. The callback stores the session or opens
 * registration, shows the server's message, and closes. Each other branch closes the screen
 * directly.
 */
package com.drarilia.shendai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.RegisterActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat hands its login answer to this screen. An authorized answer's code goes to the backend:
 * a WeChat account bound to a phone account logs in and opens the main screen, an unbound one
 * opens RegisterActivity to bind a phone number. A cancelled or refused answer just closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HttpUtil is set up with the application context before wechatLogin can send a request.
        HttpUtil.init(getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wechat_id));
        // handleIntent returns false for an intent it cannot parse, and such a launch just closes.
        if (!api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent then returns the newest intent rather than the one that first created the
        // screen.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The cast is valid because the type was checked as COMMAND_SENDAUTH. A cancelled or
        // refused answer, or any other type, just closes.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            wechatLogin(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void wechatLogin(String code) {
        Map<String, Object> param = new HashMap<>();
        param.put("code", code);
        new HttpUtil().req("api/user/wechatLogin").res(param, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSONUtil.parseObj(result);
                // A status other than 1 skips both branches; only the message is shown before
                // closing.
                if (json.getInt("status") == 1) {
                    JSONObject data = json.getJSONObject("result");
                    // A token in the result marks an account already bound to a phone number;
                    // without one, the result carries the openid instead.
                    if (data.containsKey("token")) {
                        // A bound account: stored as LoginActivity stores a login.
                        SharedPreferencesDB db = SharedPreferencesDB.getInstance(getApplicationContext());
                        db.setToken(data.getStr("token"));
                        db.setUserId(data.getJSONObject("user").getStr("id"));
                        db.setPhone(data.getJSONObject("user").getStr("telephone"));
                        startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                    } else {
                        Intent intent = new Intent(WXEntryActivity.this, RegisterActivity.class);
                        // The wechat flag and openid are the extras RegisterActivity receives for
                        // binding a phone number.
                        intent.putExtra("wechat", true);
                        intent.putExtra("openid", data.getStr("openid"));
                        startActivity(intent);
                    }
                }
                // The server's message is shown for every successful reply, whatever its status.
                Toast.makeText(getApplicationContext(), json.getStr("message"), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(String e) {
                // After the base class's handling of the error, the screen closes without opening
                // another.
                super.onError(e);
                finish();
            }
        });
    }
}
