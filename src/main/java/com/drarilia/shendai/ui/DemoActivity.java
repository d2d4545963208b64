/*
 * Test screen that opens the camera through the shared PhotoImagePicker when its image is tapped,
 * and logs the returned URI. onActivityResult forwards every result, together with this activity,
 * to the same getInstance() picker that started the camera.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.drarilia.shendai.R;
import com.drarilia.shendai.utils.PhotoImagePicker;
import com.drarilia.shendai.utils.PhotoPickCallback;

    public class DemoActivity extends AppCompatActivity {

        ImageView imageView;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            EdgeToEdge.enable(this);
            setContentView(R.layout.activity_demo);

            imageView=findViewById(R.id.image);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoImagePicker.getInstance().startCamera(DemoActivity.this, new PhotoPickCallback() {
                        @Override
                        public void onPickImage(Uri imageUri) {
                            // Only logs the URI; nothing is shown in imageView.
                            Log.e("test",imageUri.toString());
                        }

                        @Override
                        public void onCanceled() {

                        }
                    });
                }
            });
        }


        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Log.e("test","fffffffffffffffffffffffffffffffffffff");
            // Passed on unfiltered, so the picker receives every request code, including ones it
            // did not start.
            PhotoImagePicker.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
}
