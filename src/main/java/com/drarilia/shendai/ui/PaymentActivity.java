/*
 * Shared payment step for the screens that charge the user. pay() takes a server response whose
 * "result.app_params" holds either WeChat parameters as a JSON string or an Alipay order string,
 * and selectedPaymentMethod decides which one. It first stores a payment type, chosen by the
 * concrete subclass, in SharedPreferencesDB. WeChat requests are only handed to the WeChat app.
 * Alipay runs payV2 on a worker thread and posts the result map to mHandler, which shows a toast,
 * may call the paySucceed hook and may finish.
 */
package com.drarilia.shendai.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.alipay.sdk.app.PayTask;
import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PaymentActivity extends BaseSelectPicActivity {
    /**
     * Subclasses set this before calling pay(). Any value other than 1, including 0, takes the
     * Alipay branch.
     */
    protected int selectedPaymentMethod = 1; // 1=微信, 其他=支付宝

    protected void pay(JSONObject result){
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(PaymentActivity.this);

        // A subclass that is none of these three leaves the stored payment type as it was before.
        if (this instanceof CreatePartyActivity){
            //创建派对
            sharedPreferencesDB.setPaymentType("CREATE_PARTY");
        }else if (this instanceof RechargeActivity){
            //充值
            sharedPreferencesDB.setPaymentType("RECHARGE");
        }else if (this instanceof ActivityDetailActivity){
            //加入派对
            sharedPreferencesDB.setPaymentType("JOIN_PARTY");
        }

        if (selectedPaymentMethod == 1) {
            //微信
            JSONObject jsonObject = JSONUtil.parseObj(result.getJSONObject("result").getStr("app_params"));

            // A new API handle is built on every WeChat payment, using the app id from the
            // wechat_id string resource, and kept in the api field.
            api = WXAPIFactory.createWXAPI(PaymentActivity.this, getResources().getString(R.string.wechat_id), true);
            if(api.isWXAppInstalled()){
                PayReq request = new PayReq();
                request.appId = jsonObject.getStr("appid");
                request.partnerId = jsonObject.getStr("partnerid");
                request.prepayId = jsonObject.getStr("prepayid");
                request.packageValue = jsonObject.getStr("package");
                request.nonceStr = jsonObject.getStr("noncestr");
                request.timeStamp = jsonObject.getStr("timestamp");
                request.sign = jsonObject.getStr("sign");
                // This only hands the request to WeChat. Its outcome comes back through
                // WXPayEntryActivity as a WeChatPaySuccessEvent, not through mHandler.
                api.sendReq(request);
            }else {
                // The payment type has already been stored by this point, but no request is sent
                // and the screen stays open.
                Toast.makeText(getApplicationContext(), "您未安装微信", Toast.LENGTH_SHORT).show();
                return;
            }

            //关闭当前页面
            if (this instanceof CreatePartyActivity) {

            } else if (this instanceof ActivityDetailActivity) {

            } else if (this instanceof RechargeActivity) {

            } else {
                // Only subclasses outside the three listed close straight after handing off to
                // WeChat. The three named screens stay open to handle the outcome themselves.
                finish();
            }
        } else {
            if (isAliPayInstalled(this)) {
                // The Alipay order string is passed to the SDK exactly as received.
                final String orderInfo = result.getJSONObject("result").getStr("app_params");   // 订单信息

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // payV2 blocks until the user leaves the Alipay flow, which is why it runs
                        // on its own thread and not on the main thread.
                        PayTask alipay = new PayTask(PaymentActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        // The result map goes to mHandler so that the toasts, paySucceed() and
                        // finish() run on the thread that owns the activity's views.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // 在子线程中发起支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                Toast.makeText(getApplicationContext(), "您未安装支付宝", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    public static boolean isAliPayInstalled(Context context) {
        // An Alipay install is detected by whether any activity resolves a VIEW intent for the
        // alipays: scheme. No Alipay package name is checked.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Hook that is empty by default. It is called after an Alipay result of "9000".
     */
    protected void paySucceed(){}

    /**
     * Tags Alipay result messages. It is the only case mHandler acts on.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built during field initialisation with no Looper argument, so it is bound to the thread that
     * creates the activity, which is its main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The cast holds because the pay thread above is the only sender, and it
                    // always puts the payV2 map here.
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");

                    // CreatePartyActivity stays open and gets paySucceed(). Every other subclass
                    // shows a toast, gets paySucceed() and finishes. Any status other than "9000"
                    // or "6001" counts as failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        if (PaymentActivity.this instanceof CreatePartyActivity) {
                            //创建活动跳转，回调
                            paySucceed();
                        } else {
                            Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            paySucceed();
                            finish();
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 用户取消
                        Toast.makeText(PaymentActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        // 支付失败
                        Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    protected void payTypeResult(String payType){

    }

    /**
     * Holds the WeChat API handle from the latest WeChat payment and stays null until one is made.
     */
    private IWXAPI api;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initActions() {
        super.initActions();
    }
}
