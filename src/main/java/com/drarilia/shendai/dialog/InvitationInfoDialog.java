/*
 * Shows a centered dialog that collects contact details (telephone, WeChat, QQ) and a payment
 * choice for an ActivityModel. Only sections whose model flag equals 1 are shown, and the deposit
 * section appears when member_deposit_paid is 1. onCreate inflates the layout, sizes the window,
 * then binds views and handlers in initViews before setupUI applies the model flags. Taps on the
 * two payment rows rewrite selectedPaymentMethod and refresh the rows' selected state. Confirm
 * validates the required fields, packs the values into InvitationInfo, hands it to the listener
 * registered through setOnConfirmListener and dismisses.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.ActivityModel;

/**
 * 自定义邀请信息编辑对话框
 */
public class InvitationInfoDialog extends Dialog {
    
    private Context context;
    /**
     * May be null; setupUI then reveals nothing and handleConfirm requires no field and reports no
     * deposit.
     */
    private ActivityModel activityModel;
    
    // 控件
    private LinearLayout telephoneLayout, wechatLayout, qqLayout;
    private LinearLayout depositLayout, paymentLayout;
    private EditText telephoneEdit, wechatEdit, qqEdit;
    private TextView depositAmountText;
    private LinearLayout wechatPayLayout, alipayLayout;
    private TextView confirmBtn;
    private ImageView closeImg;
    
    private OnConfirmListener listener;
    
    // 选择的支付方式：1=微信，2=支付宝
    private int selectedPaymentMethod = 1;
    
    public InvitationInfoDialog(Context context, ActivityModel activityModel) {
        // R.style.dialog supplies the window theme; the size is adjusted later in onCreate.
        super(context, R.style.dialog);
        this.context = context;
        this.activityModel = activityModel;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_info);
        
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Both dimensions wrap the content, and gravity centers the dialog on screen.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        
        // initViews must run first because setupUI uses the view fields it fills, and both need
        // setContentView to have run so findViewById can find the ids.
        initViews();
        setupUI();
    }
    
    private void initViews() {
        telephoneLayout = findViewById(R.id.telephone_layout);
        wechatLayout = findViewById(R.id.wechat_layout);
        qqLayout = findViewById(R.id.qq_layout);
        depositLayout = findViewById(R.id.deposit_layout);
        paymentLayout = findViewById(R.id.payment_layout);
        
        telephoneEdit = findViewById(R.id.telephone_edit);
        wechatEdit = findViewById(R.id.wechat_edit);
        qqEdit = findViewById(R.id.qq_edit);
        depositAmountText = findViewById(R.id.deposit_amount_text);
        
        wechatPayLayout = findViewById(R.id.wechat_pay_layout);
        alipayLayout = findViewById(R.id.alipay_layout);
        
        confirmBtn = findViewById(R.id.confirm_btn);
        closeImg = findViewById(R.id.close_img);
        
        // 确定按钮点击
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleConfirm();
            }
        });
        
        // 关闭按钮点击
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // 微信支付点击
        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each payment row only sets the code (1 or 2) and re-renders both rows, so
                // exactly one row is marked selected.
                selectedPaymentMethod = 1;
                updatePaymentSelection();
            }
        });
        
        // 支付宝支付点击
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPaymentMethod = 2;
                updatePaymentSelection();
            }
        });
    }
    
    /**
     * Only ever makes sections visible; a section whose flag is not 1 keeps the visibility given
     * by the layout.
     */
    private void setupUI() {
        if (activityModel == null) {
            // Returning here also skips updatePaymentSelection, so with no model neither payment
            // row is marked selected.
            return;
        }
        // 根据需要显示输入框
        if (activityModel.require_telephone == 1) {
            telephoneLayout.setVisibility(View.VISIBLE);
        }
        
        if (activityModel.require_wechat == 1) {
            wechatLayout.setVisibility(View.VISIBLE);
        }
        
        if (activityModel.require_qq == 1) {
            qqLayout.setVisibility(View.VISIBLE);
        }
        
        // 显示保证金信息
        if (activityModel.member_deposit_paid == 1) {
            depositLayout.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.VISIBLE);
            // The amount is concatenated as is, so a deposit_amount of 50 displays as "全额保证金50元".
            String depositText = "全额保证金" + activityModel.deposit_amount + "元";
            depositAmountText.setText(depositText);
        }
        
        // 初始化支付方式选择
        updatePaymentSelection();
    }
    
    /**
     * Any value other than 1 is treated as Alipay; the method only toggles setSelected and leaves
     * the drawables to the layout.
     */
    private void updatePaymentSelection() {
        if (selectedPaymentMethod == 1) {
            // 微信支付选中
            wechatPayLayout.setSelected(true);
            alipayLayout.setSelected(false);
        } else {
            // 支付宝选中
            wechatPayLayout.setSelected(false);
            alipayLayout.setSelected(true);
        }
    }
    
    /**
     * Only fields whose flag is 1 must be non-empty after trimming; with no model none is required
     * and no deposit is due. Checks run in order telephone, WeChat, QQ, and the first failure stops
     * with a toast.
     */
    private void handleConfirm() {
        // 验证输入
        if (activityModel != null && activityModel.require_telephone == 1) {
            String telephone = telephoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(telephone)) {
                Toast.makeText(context, "请输入联系电话", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        if (activityModel != null && activityModel.require_wechat == 1) {
            String wechat = wechatEdit.getText().toString().trim();
            if (TextUtils.isEmpty(wechat)) {
                Toast.makeText(context, "请输入微信号", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        if (activityModel != null && activityModel.require_qq == 1) {
            String qq = qqEdit.getText().toString().trim();
            if (TextUtils.isEmpty(qq)) {
                Toast.makeText(context, "请输入QQ号", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        // 返回数据
        InvitationInfo info = new InvitationInfo();
        // All three fields are read whether or not they are shown, so a hidden field contributes
        // whatever text it holds.
        info.telephone = telephoneEdit.getText().toString().trim();
        info.wechat = wechatEdit.getText().toString().trim();
        info.qq = qqEdit.getText().toString().trim();
        // The payment choice is always filled in, even when needDeposit is false and the payment
        // section stays hidden.
        info.paymentMethod = selectedPaymentMethod;
        info.needDeposit = activityModel != null && activityModel.member_deposit_paid == 1;
        
        // Without a listener the entered data is discarded, but the dialog still closes.
        if (listener != null) {
            listener.onConfirm(info);
        }
        dismiss();
    }
    
    /**
     * Replaces any earlier listener; passing null makes confirm only validate and dismiss.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
    
    /**
     * 邀请信息数据类
     */
    public static class InvitationInfo {
        public String telephone;
        public String wechat;
        public String qq;
        public int paymentMethod; // 1=微信，2=支付宝
        public boolean needDeposit; // 是否需要支付保证金
    }
    
    /**
     * 确认回调接口
     */
    public interface OnConfirmListener {
        void onConfirm(InvitationInfo info);
    }
}
