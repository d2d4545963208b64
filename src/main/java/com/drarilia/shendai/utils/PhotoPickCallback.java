/*
 * Receives PhotoImagePicker's outcome: the photo's content URI, or a cancel.
 */
package com.drarilia.shendai.utils;

import android.net.Uri;

public interface PhotoPickCallback {

    void onPickImage(Uri imageUri);

    void onCanceled();
}
