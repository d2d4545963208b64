/*
 * Runs the picture flow shared by its subclasses: selectPic offers camera or gallery, the camera
 * path asks for the camera permission first, and the startActivityForResult override notes each
 * picture request in pendingPick. onActivityResult turns the answer into a file in the cache dir
 * (the camera's full photo, a JPEG of its thumbnail, or a copy of the picked content), and upload
 * posts it; the returned URL goes to imageResult on the main thread.
 */
package com.drarilia.shendai.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.SelectDialog;
import com.drarilia.shendai.request.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screens that take a photo or pick one from the gallery. The picture is uploaded to
 * api/user/uploadFile and its URL handed to imageResult. A camera or gallery request that a
 * subclass starts itself under REQUEST_IMAGE_CAPTURE / REQUEST_CHOOSE_PICTURE is handled the same
 * way; other results under codes 1 and 2 (PersonalInfoActivity's own) are left alone.
 */
public class BaseSelectPicActivity extends BaseActivity {
    /**
     * Request code for the camera permission; onRequestPermissionsResult only reacts to it while
     * cameraAfterPermission is set.
     */
    static int REQUEST_PERMISSION_CODE = 200;

    /** Request code of the camera or gallery request in flight, 0 when none. */
    private int pendingPick = 0;
    /** Where the camera writes the photo, or null when it returns a thumbnail instead. */
    private File cameraFile;
    /** The camera waits for the permission request under REQUEST_PERMISSION_CODE. */
    private boolean cameraAfterPermission = false;

    protected void selectPic() {
        List<String> items = new ArrayList<>();
        items.add("拍照");
        items.add("从相册中选择");
        SelectDialog selectDialog = new SelectDialog(this, R.style.dialog, items);
        selectDialog.getWindow().setGravity(Gravity.BOTTOM);
        selectDialog.setListener(new SelectDialog.DialogClickLisener() {
            @Override
            public void positive(int index) {
                // Index 0 is the first dialog item, taking a photo; any other index opens the
                // gallery.
                if (index == 0) {
                    takePhoto();
                } else {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                    pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startPick(pickPhoto, REQUEST_CHOOSE_PICTURE);
                }
            }
        });
        selectDialog.show();
    }

    /** Hook: the URL of the uploaded picture. */
    protected void imageResult(String url) {
    }

    private void takePhoto() {
        // Without the permission, the request is made and this call ends;
        // onRequestPermissionsResult calls takePhoto again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraAfterPermission = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE);
            return;
        }
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // The authority must match the FileProvider the app declares, or getUriForFile throws; the
        // camera writes through this content URI, and the grant flags below give it write access.
        Uri uri = FileProvider.getUriForFile(this, "com.drarilia.shendai.fileprovider", file);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startPick(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        // Assigned after startPick because the startActivityForResult override resets cameraFile
        // to null when it notes a capture request; set earlier, it would be wiped.
        cameraFile = file;
    }

    private void startPick(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // The override already set pendingPick before the launch failed, so it is cleared
            // here; otherwise a later result under the same code would be taken as this pick.
            pendingPick = 0;
            Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** Notes camera and gallery requests under the two picture codes, also when a subclass starts them. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        String action = intent.getAction();
        // Only a matching code and action together count, so a camera intent under another code,
        // or another action under these codes, leaves pendingPick alone. cameraFile is cleared so
        // that a capture a subclass starts without EXTRA_OUTPUT falls back to the thumbnail path.
        if (requestCode == REQUEST_IMAGE_CAPTURE && MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            pendingPick = requestCode;
            cameraFile = null;
        } else if (requestCode == REQUEST_CHOOSE_PICTURE
                && (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action))) {
            pendingPick = requestCode;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE && cameraAfterPermission) {
            cameraAfterPermission = false;
            // grantResults can be empty when the permission request is interrupted, and that case
            // is treated like a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, "需要相机权限才能拍照", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that do not match the pending picture request, including every other code a
        // subclass uses, pass through untouched.
        if (pendingPick == 0 || requestCode != pendingPick) {
            return;
        }
        // Cleared before the result code is checked, so a cancelled pick also ends the pending
        // state.
        pendingPick = 0;
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            File file;
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // A length above zero shows the camera actually wrote to the EXTRA_OUTPUT file; an
                // empty or absent file means the thumbnail path.
                if (cameraFile != null && cameraFile.length() > 0) {
                    file = cameraFile;
                } else {
                    // Without EXTRA_OUTPUT the camera returns a thumbnail in the "data" extra.
                    Bitmap bitmap = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
                    if (bitmap == null) {
                        return;
                    }
                    file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                    OutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                }
            } else {
                Uri uri = data != null ? data.getData() : null;
                if (uri == null) {
                    return;
                }
                // The extension follows the content's MIME type, e.g. image/png gives "png"; an
                // unknown or missing type falls back to "jpg".
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
                file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + "." + (ext != null ? ext : "jpg"));
                // The picked content is copied into the cache dir because the upload needs a File,
                // not a content URI.
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
            upload(file);
        } catch (IOException e) {
            // Any I/O error while saving or copying the picture ends the flow with this toast, and
            // nothing is uploaded.
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void upload(File file) throws IOException {
        // The callback runs on the main thread, so the toasts and imageResult below may touch
        // views; the toasts use the application context, which stays valid even if this screen has
        // finished by the time the upload answers.
        OkHttpClientManager.postAsyn(getString(R.string.base_url) + "api/user/uploadFile", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSONUtil.parseObj(response);
                // A status of 1 means success, and the picture's URL is read from result.data;
                // otherwise the server's message is shown.
                if (jsonObject.getInt("status") == 1) {
                    imageResult(jsonObject.getJSONObject("result").getStr("data"));
                } else {
                    Toast.makeText(getApplicationContext(), jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }, file, "file");
    }
}
