/*
 * Confirms a finished payment and offers two exits, both of which close this screen. "View my
 * coins" opens GoldActivity and passes the "money" extra along. "Back to home" returns to
 * MainActivity.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.shendai.R;

/**
 * Shows a completed payment. The "payment_method" and "amount" extras are optional strings. When
 * one is missing, the layout's own text stays. The "money" extra, the balance, goes on to GoldActivity.
 */
public class PaymentSuccessActivity extends BaseActivity {
    private ImageView backImg;
    private TextView titleText;
    private TextView paymentMethodText;
    private TextView amountText;
    private TextView viewMyCoinsBtn;
    private TextView backToHomeBtn;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_payment_success);

        backImg = findViewById(R.id.back_img);
        titleText = findViewById(R.id.title_text);
        paymentMethodText = findViewById(R.id.payment_method_text);
        amountText = findViewById(R.id.amount_text);
        viewMyCoinsBtn = findViewById(R.id.view_my_coins_btn);
        backToHomeBtn = findViewById(R.id.back_to_home_btn);

        // 获取传递过来的数据
        Intent intent = getIntent();
        String paymentMethod = intent.getStringExtra("payment_method");
        String amount = intent.getStringExtra("amount");
        
        // Text is only replaced when an extra is present. The amount is shown exactly as passed,
        // with no prefix or formatting.
        if (paymentMethod != null) {
            paymentMethodText.setText("支付方式：" + paymentMethod);
        }
        if (amount != null) {
            amountText.setText(amount);
        }
    }

    @Override
    protected void initActions() {
        super.initActions();
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewMyCoinsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GoldActivity.class);
                // The balance is forwarded as a string without checking it, so it stays null if
                // this screen was started without one.
                intent.putExtra("money", getIntent().getStringExtra("money"));
                startActivity(intent);
                // Finishing here keeps Back in GoldActivity from returning to this confirmation.
                finish();
            }
        });

        backToHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes any activities stacked above an existing MainActivity in the
                // task, so the payment screens below this one are closed as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
    }
}
