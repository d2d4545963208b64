/*
 * Keeps one shared picker holding the callback and photo URI of the single camera request in
 * flight. startCamera stores them and launches the camera, and onActivityResult answers that
 * request once. A second startCamera before the result replaces both, so only the latest caller is
 * answered.
 */
package com.drarilia.shendai.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the system camera into a file in the cache dir, shared through the app's
 * FileProvider. The activity must forward its onActivityResult here.
 */
public class PhotoImagePicker {

    /**
     * Results under any other code are ignored, so this code must differ from the activity's own
     * request codes.
     */
    private static final int REQUEST_CAMERA = 0x1201;
    /**
     * Must match the FileProvider authority the app declares, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.drarilia.shendai.fileprovider";

    private static PhotoImagePicker instance;

    private PhotoPickCallback callback;
    private Uri photoUri;

    public static synchronized PhotoImagePicker getInstance() {
        if (instance == null) {
            instance = new PhotoImagePicker();
        }
        return instance;
    }

    public void startCamera(Activity activity, PhotoPickCallback callback) {
        this.callback = callback;
        File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        photoUri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA || callback == null) {
            return;
        }
        PhotoPickCallback cb = callback;
        // Cleared before the call, so a repeated result is ignored and the callback may start a
        // new capture.
        callback = null;
        if (resultCode == Activity.RESULT_OK) {
            cb.onPickImage(photoUri);
        } else {
            cb.onCanceled();
        }
    }
}
