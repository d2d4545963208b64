package com.drarilia.shendai.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.shendai.R;

/**
 * Shows the page of the "url" extra under the "title" extra (agreement and privacy pages).
 */
public class WebViewActivity extends BaseActivity {
    ImageView backImg;
    TextView titleText;
    WebView webView;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_web_view);

        backImg = findViewById(R.id.back_img);
        titleText = findViewById(R.id.title_text);
        webView = findViewById(R.id.web_view);

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleText.setText(getIntent().getStringExtra("title"));
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
