/*
 * Shows the newest version and its notes from a VersionCheckResponse, and opens the download
 * address in an external app when update is tapped. When enforce equals 1, the back key, an
 * outside touch and the cancel button all leave the dialog open, so only update closes it.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.VersionCheckResponse;

public class VersionUpdateDialog extends Dialog {

    private Context context;
    private VersionCheckResponse versionInfo;

    public VersionUpdateDialog(@NonNull Context context, VersionCheckResponse versionInfo) {
        super(context, R.style.dialog);
        this.context = context;
        this.versionInfo = versionInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update);

        setCanceledOnTouchOutside(false);
        // An enforce value of 1 marks a forced update; any other value lets the back key close the
        // dialog.
        setCancelable(versionInfo.enforce != 1);

        TextView tvVersion = findViewById(R.id.tv_version);
        Button btnCancel = findViewById(R.id.btn_cancel);
        Button btnUpdate = findViewById(R.id.btn_update);

        tvVersion.setText("最新版本：" + versionInfo.newversion + "\n" + versionInfo.content);

        btnCancel.setOnClickListener(v -> {
            if (versionInfo.enforce != 1) dismiss();
        });

        btnUpdate.setOnClickListener(v -> {
            String downloadUrl = versionInfo.download_file;
            // A value that does not start with http is treated as a relative path and prefixed
            // with a fixed base address; a full URL is used as it is.
            if (downloadUrl != null && !downloadUrl.startsWith("http")) {
                downloadUrl = "https://download.example/" + downloadUrl;
            }

            // 打开浏览器下载
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(downloadUrl));
            context.startActivity(intent);
            // The dialog closes after the view intent has been started, even for a forced update.
            dismiss();
        });
    }
}
