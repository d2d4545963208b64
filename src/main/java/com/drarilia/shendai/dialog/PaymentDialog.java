/*
 * Shows a payment summary for a party, lets the user pick WeChat or Alipay, and reports the choice
 * and the amount back through PaymentDialogListener. Callers pass figures in through
 * setPaymentData, either before or after the dialog is shown. The values are kept in fields, and
 * updateAmountDisplay pushes them to the views once onCreate has found those views. onCreate finds
 * the views, wires the clicks, marks the default payment choice and fills in the amounts, in that
 * order. The close button and the pay button each call the listener, if one is set, and then
 * dismiss the dialog.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.shendai.R;

/**
 * 派对支付对话框
 */
public class PaymentDialog extends Dialog {
    
    /**
     * Callback for the outcome; onPaymentConfirm receives PAYMENT_WECHAT (1) or PAYMENT_ALIPAY (2)
     * together with the amount held in totalAmountValue.
     */
    public interface PaymentDialogListener {
        void onPaymentConfirm(int paymentMethod, double actualAmount);
        void onPaymentCancel();
    }
    
    private Context context;
    private TextView totalAmount;
    private TextView partyBudget;
    private TextView depositAmount;
    private TextView coinAmount;
    private TextView actualAmount;
    private ImageView closeBtn;
    private LinearLayout wechatPayLayout;
    private LinearLayout alipayLayout;
    private Button payNowBtn;
    
    private PaymentDialogListener listener;
    
    // 支付方式常量
    private static final int PAYMENT_WECHAT = 1;
    private static final int PAYMENT_ALIPAY = 2;
    /**
     * Alipay stays selected until a layout is tapped, so confirming without any tap reports 2.
     */
    private int selectedPaymentMethod = PAYMENT_ALIPAY; // 默认选中支付宝
    
    // 数据相关
    private double budgetAmount = 0.0;
    private double depositAmountValue = 0.0;
    private double coinAmountValue = 0.0;
    /**
     * Amount that is charged; setPaymentData sets it equal to the deposit, so the budget and coin
     * figures never add to it.
     */
    private double totalAmountValue = 0.0;
    private TextView moneyTitle;
    /**
     * Coins per yuan, used both to convert the coin balance and in the coin-payment title.
     */
    private double recharge_ratio=0;
    /**
     * Threshold that updateAmountDisplay compares with the converted coin balance.
     */
    private double money=0;

    public PaymentDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }
    
    public PaymentDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before the listeners and display updates below run, because all
        // of them dereference the fields that initViews sets.
        setContentView(R.layout.dialog_payment);
        
        initViews();
        initActions();
        updatePaymentMethodSelection();
        updateAmountDisplay();
    }
    
    private void initViews() {
        totalAmount = findViewById(R.id.total_amount);
        partyBudget = findViewById(R.id.party_budget);
        depositAmount = findViewById(R.id.deposit_amount);
        coinAmount = findViewById(R.id.coin_amount);
        actualAmount = findViewById(R.id.actual_amount);
        closeBtn = findViewById(R.id.close_btn);
        wechatPayLayout = findViewById(R.id.wechat_pay_layout);
        alipayLayout = findViewById(R.id.alipay_layout);
        payNowBtn = findViewById(R.id.pay_now_btn);
        moneyTitle = findViewById(R.id.money_title_text);
    }
    
    private void initActions() {
        // 关闭按钮
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPaymentCancel();
                }
                dismiss();
            }
        });
        
        // 微信支付选项
        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPaymentMethod = PAYMENT_WECHAT;
                updatePaymentMethodSelection();
            }
        });
        
        // 支付宝支付选项
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPaymentMethod = PAYMENT_ALIPAY;
                updatePaymentMethodSelection();
            }
        });
        
        // 立即支付按钮
        payNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPaymentConfirm(selectedPaymentMethod, totalAmountValue);
                }
                dismiss();
            }
        });
    }
    
    /**
     * Both layouts take their selected state from the one field, and that field only ever holds 1
     * or 2, so exactly one option is marked.
     */
    private void updatePaymentMethodSelection() {
        wechatPayLayout.setSelected(selectedPaymentMethod == PAYMENT_WECHAT);
        alipayLayout.setSelected(selectedPaymentMethod == PAYMENT_ALIPAY);
    }
    
    private void updateAmountDisplay() {
        // The total is shown without a currency sign and the other amounts with ¥ and two
        // decimals; for example, 12.5 becomes ¥12.50.
        totalAmount.setText(String.format("%.2f", totalAmountValue));
        partyBudget.setText(String.format("¥%.2f", budgetAmount));
        depositAmount.setText(String.format("¥%.2f", depositAmountValue));
        actualAmount.setText(String.format("¥%.2f", totalAmountValue));
        // recharge_ratio is a double, so a ratio of 10 is shown as 10.0.
        moneyTitle.setText("神币支付（1元="+recharge_ratio+"神币）");
        // Hides the third-party section when the converted coin balance falls short of money and
        // no deposit is due. For example, 500 coins at ratio 10 give 50.0, so with money 60 and
        // deposit 0 the section is hidden. Nothing here shows it again, so once hidden it stays
        // hidden for this dialog.
        if(coinAmountValue<money&&depositAmountValue==0){
            //隐藏第三方支付
            findViewById(R.id.payment_method_title).setVisibility(View.GONE);
            findViewById(R.id.payment_methods_layout).setVisibility(View.GONE);
         }
    }
    
    // 公共方法：设置支付数据
    public void setPaymentData(double budgetAmount, double depositAmountValue, double coinAmountValue, double recharge_ratio,double money) {
        // Stores the figures and converts coins to yuan by dividing by the ratio. This is double
        // division, so a ratio of 0 yields an infinite or NaN value rather than an exception.
        this.budgetAmount = budgetAmount;
        this.depositAmountValue = depositAmountValue;
        this.coinAmountValue = coinAmountValue/recharge_ratio; // 神币转换为金额
        this.recharge_ratio=recharge_ratio;
        this.money=money;
        this.totalAmountValue = depositAmountValue;
        
        // totalAmount stays null until onCreate has run; until then the stored values wait and
        // onCreate displays them itself.
        if (totalAmount != null) {
            updateAmountDisplay();
        }
    }
    
    // 公共方法：设置监听器
    public void setPaymentDialogListener(PaymentDialogListener listener) {
        this.listener = listener;
    }
}
