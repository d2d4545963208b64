/*
 * Builds a QR code that encodes an invite registration URL carrying the stored user ID, shows it
 * on screen, and can share that image to a WeChat chat. initData reads the user ID and registers
 * the WeChat API. initViews then inflates the layout, draws the QR code and wires the two buttons.
 * The QR step reads userId, so initData has to run before initViews. Sharing reads the image back
 * from the ImageView rather than from the Bitmap built earlier.
 */
package com.drarilia.shendai.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.drarilia.shendai.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class InviteFriendActivity extends BaseActivity {

    private ImageView backImg;
    private ImageView qrCodeImageView;
    private ImageView inviteButton;
    /**
     * Read once in initData; when it is null or empty, no code is drawn and a toast is shown
     * instead.
     */
    private String userId;
    /**
     * Created and registered with the app's WeChat ID in initData; shareToWechat uses it on every
     * tap of the invite button.
     */
    private IWXAPI api;

    @Override
    protected void initData() {
        super.initData();
        //获取用户ID
        userId = sharedPreferencesDB.getUserId();

        //注册微信
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wechat_id), true);
        api.registerApp(getResources().getString(R.string.wechat_id));
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_invite_friend);
        backImg = findViewById(R.id.back_img);
        qrCodeImageView = findViewById(R.id.qr_code_image);
        inviteButton = findViewById(R.id.invite_button);

        // Enlarges the back icon's touch area by 10 on each side through the BaseActivity helper,
        // so the small icon is easier to hit.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        //生成二维码
        generateQRCode();

        //设置点击监听
        setupClickListeners();
    }

    private void setupClickListeners() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat();
            }
        });
    }

    private void generateQRCode() {
        if (userId != null && !userId.isEmpty()) {
            try {
                // 生成包含用户ID的二维码内容
                String qrCodeContent = "http://app.example/index/h5reg?inviter_user_id=" + userId;

                // 生成二维码位图
                QRCodeWriter writer = new QRCodeWriter();
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                // A margin of 1 module keeps the quiet zone around the symbol small, so the code
                // fills more of the 512-pixel image.
                hints.put(EncodeHintType.MARGIN, 1); // 边距

                // ZXing scales the modules to fit the requested 512x512 size and pads the rest, so
                // the width and height below are read from the matrix rather than assumed.
                BitMatrix bitMatrix = writer.encode(qrCodeContent, BarcodeFormat.QR_CODE, 512, 512, hints);

                // 将BitMatrix转换为Bitmap
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 has no alpha channel and uses half the memory of ARGB_8888, which is
                // enough for a black-and-white image.
                Bitmap qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                // Copies one pixel at a time; at 512x512 that is 262,144 setPixel calls on the UI
                // thread.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        qrCodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                qrCodeImageView.setImageBitmap(qrCodeBitmap);

            } catch (WriterException e) {
                e.printStackTrace();
                Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "用户信息获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToWechat() {
        // Checks this first, so nothing is rendered or compressed when WeChat is missing.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // 获取二维码图片
            qrCodeImageView.setDrawingCacheEnabled(true);
            Bitmap qrCodeBitmap = qrCodeImageView.getDrawingCache();

            if (qrCodeBitmap == null) {
                Toast.makeText(this, "获取二维码图片失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // 将图片转换为WXImageObject
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect here.
            qrCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageData = stream.toByteArray();

            WXImageObject imgObj = new WXImageObject(imageData);

            // 创建WXMediaMessage
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // 设置标题和描述
            msg.title = "邀请好友";
            msg.description = "扫描二维码，加入我们！";

            // 压缩图片作为缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(qrCodeBitmap, 150, 150, true);
            msg.setThumbImage(thumbBmp);

            // 构造请求
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A timestamp gives each request its own transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a single chat, not to Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession; // 发送给好友

            // A false result only means the request could not be handed to WeChat. Whether the
            // user actually sent the message is not reported here.
            if (!api.sendReq(req)) {
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            // 清理缓存
            qrCodeImageView.setDrawingCacheEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
