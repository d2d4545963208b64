/*
 * Records a voice clip from the microphone into the app's own music folder, plays it back, uploads
 * the file, then saves the returned value together with the timed length. initViews finds the
 * views, builds the one-second timer runnable and checks permissions, and initActions then
 * attaches handlers to those views, so initViews must run first. The round button switches between
 * startRecording and stopRecording followed by playback, reset deletes the file, and save uploads
 * the file and then calls save. The recorder, the timer and the buttons are tied together through
 * the shared fields recording, stop, seconds, voicePath and mediaRecorder.
 */
package com.drarilia.shendai.ui;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.blankj.utilcode.util.LogUtils;
import com.drarilia.shendai.R;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.request.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VoiceSignatureActivity extends BaseActivity {
    private static final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 1;
    private ImageView backImg;
    private LinearLayout resetBox;
    private LinearLayout saveBox;
    private ImageView circleButton;
    private TextView tvTimer;
    private MediaRecorder mediaRecorder;
    /**
     * Path of the current clip. It is assigned in getPath and set to "" after a failed start or a
     * reset, and the save button refuses to upload while it is null or empty.
     */
    private String voicePath;
    private File fileVoice;
    private String outputFileName;
    private Handler handler = new Handler();
    /**
     * Counts timer ticks from the latest start. It is not cleared when recording stops, so save
     * sends the length of the last clip as voice_sign_duration.
     */
    private int seconds = 0;
    /**
     * True from the moment startRecording begins until stopRecording's finally block runs. The
     * round button reads it to choose between starting and stopping.
     */
    private boolean recording = false;
    /**
     * Freezes the count without cancelling the runnable. stopRecording sets it and also removes
     * the callbacks, so the display stays at the last value.
     */
    private boolean stop = false;
    private Runnable update;

    @Override
    protected void initData() {
        super.initData();

    }

    /**
     * 检查录音功能所需的权限
     */
    private void checkRecordingPermissions() {
        // True when at least one of the permissions for this Android version is missing. Only in
        // that case does the explanation dialog appear, and nothing is requested up front.
        boolean needRequest = false;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 及以上版本的权限检查
            boolean hasRecordAudio = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean hasReadMediaAudio = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
            needRequest = !hasRecordAudio || !hasReadMediaAudio;
        } else {
            // Android 12 及以下版本的权限检查
            boolean hasRecordAudio = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean hasWriteExternal = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasReadExternal = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            needRequest = !hasRecordAudio || !hasWriteExternal || !hasReadExternal;
        }
        
        if (needRequest) {
            showRecordingPermissionDialog();
        }
    }

    /**
     * 显示录音权限说明对话框
     */
    private void showRecordingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        
        String message;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 及以上版本
            message = "为了正常使用语音录制功能，需要获取以下权限：\n\n" +
                     "• 录音权限：用于录制语音\n" +
                     "• 音频访问权限：用于保存和播放录音文件";
        } else {
            // Android 12 及以下版本
            message = "为了正常使用语音录制功能，需要获取以下权限：\n\n" +
                     "• 录音权限：用于录制语音\n" +
                     "• 存储权限：用于保存录音文件到本地";
        }
        
        builder.setMessage(message);
        
        // The system request is made only after the user agrees here, so the explanation always
        // comes before the prompt.
        builder.setPositiveButton("同意", (dialog, which) -> {
            dialog.dismiss();
            // 请求所有录音相关权限
            requestRecordingPermissions();
        });
        
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
            // 用户拒绝权限时提示
            Toast.makeText(this, "需要权限才能使用录音功能", Toast.LENGTH_SHORT).show();
        });
        
        // The user cannot dismiss the dialog by tapping outside it or pressing back, so one of the
        // two buttons must be chosen.
        builder.setCancelable(false);
        builder.show();
    }
    
    /**
     * 请求录音相关权限
     */
    private void requestRecordingPermissions() {
        // The request code 10086 must match the case in onRequestPermissionsResult, or the denial
        // toast never shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 及以上版本，请求录音和音频访问权限
            ActivityCompat.requestPermissions(this, 
                new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_MEDIA_AUDIO},
                10086);
        } else {
            // Android 12 及以下版本，请求录音和存储权限
            ActivityCompat.requestPermissions(this, 
                new String[]{android.Manifest.permission.RECORD_AUDIO,
                           android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                           android.Manifest.permission.READ_EXTERNAL_STORAGE},
                10086);
        }
    }
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_voice_signature);

        backImg = findViewById(R.id.back_img);
        resetBox = findViewById(R.id.reset_box);
        saveBox = findViewById(R.id.save_box);
        circleButton = findViewById(R.id.circleButton);
        tvTimer = findViewById(R.id.tvTimer);

        // Adds one to seconds each tick and formats the value as minutes and seconds. For example,
        // 75 becomes "01:15", because 75 / 60 = 1 and 75 % 60 = 15.
        update = new Runnable() {
            @Override
            public void run() {
                if(!stop) {
                    seconds++;
                    tvTimer.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                }
                // The runnable reposts itself even while stop is true. Only
                // handler.removeCallbacks in stopRecording ends the loop.
                handler.postDelayed(this, 1000);
            }
        };
        
        // 在初始化完成后检查权限
        checkRecordingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If grantResults is empty, as when a request is interrupted, hasPermissions stays true
        // and no toast is shown.
        switch (requestCode) {
            case 10086:
                boolean hasPermissions = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasPermissions = false;
                        break;
                    }
                }
                
                if (!hasPermissions) {
                    // 根据不同版本显示不同的提示信息
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Toast.makeText(this, "请授予录音和音频权限以继续操作", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "请授予录音和存储权限以继续操作", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Creates an empty, uniquely named file in the NoteToVoice folder under the app's external
     * music directory. The folder is created on the first run.
     */
    private void getPath() {

        File path  = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), "NoteToVoice");
        if (!path.exists()) {
            path.mkdirs();
        }
        // The millisecond timestamp makes each recording a new file instead of overwriting the
        // previous one.
        outputFileName = System.currentTimeMillis() + ".amr";
        // 创建一个新的文件来保存录音
        fileVoice = new File(path, outputFileName);
        if (!fileVoice.exists()) {
            try {
                fileVoice.createNewFile();
                // voicePath changes only on this branch, after createNewFile returns without
                // throwing. When it throws, the toast reports the error and voicePath keeps its
                // earlier value.
                voicePath =  fileVoice.getPath();
                LogUtils.e("音频保存路径：" + voicePath);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "创建录音文件失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startRecording() {
        // Each recording times itself from zero, also when no reset came after the last one.
        seconds = 0;
        stop = false;
        // The timer starts before the recorder is prepared, so a failed start briefly counts until
        // stopRecording removes the callbacks.
        handler.post(update);
        
        getPath(); // 获取路径
        
        // This is set true before prepare. If preparing or starting fails, stopRecording resets it
        // to false, and the click handler then shows the start image again.
        recording = true;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs the source, then the output format, then the encoder, then the
        // output file, all before prepare. Changing this order throws IllegalStateException.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(voicePath);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecording();
            // Clearing the path makes the save button refuse a recording that never started.
            voicePath = "";
            Toast.makeText(this, "录音失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopRecording();
            voicePath = "";
            Toast.makeText(this, "录音失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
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

        resetBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset acts only when a clip file exists. It stops any recording in progress so
                // the recorder is released before its file is deleted, and then restores the
                // timer, the flags and the button image to their starting state.
                if (fileVoice != null && fileVoice.exists()){
                    stopRecording();
                    fileVoice.delete();
                    voicePath = "";
                    recording = false;
                    seconds = 0;
                    stop = false;
                    tvTimer.setText("00:00");
                    circleButton.setBackgroundResource(R.mipmap.voice_start);

                }
            }
        });


        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    startRecording();
                    // The image follows the result of startRecording: the recording image on
                    // success, and the start image when starting failed.
                    circleButton.setBackgroundResource(recording ? R.mipmap.voice_starting : R.mipmap.voice_start);
                } else {
                    stopRecording();
                    circleButton.setBackgroundResource(R.mipmap.voice_starting);
                    // Plays back the clip that was just finished, from the same path the recorder
                    // wrote to.
                    playAmrFile(voicePath);
                }
            }
        });

        saveBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A clip must exist both as a path and as a file on disk, because reset deletes
                // the file.
                if (voicePath == null || voicePath.isEmpty()) {
                    Toast.makeText(VoiceSignatureActivity.this, "请先录制语音", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                File voiceFile = new File(voicePath);
                if (!voiceFile.exists()) {
                    Toast.makeText(VoiceSignatureActivity.this, "录音文件不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // 上传音频文件
                uploadVoiceFile(voiceFile);
            }
        });
    }

    /**
     * 播放AMR格式音频文件
     */
    private void playAmrFile(String filePath) {
        // Each call creates a new player and prepares it synchronously before starting. An
        // IOException, such as from an empty path, is only printed.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 停止录音
    private void stopRecording() {
        // With no active recorder, this only freezes and cancels the timer.
        stop = true;

        handler.removeCallbacks(update);
        if (mediaRecorder != null) {
            try {
                // stop() throws IllegalStateException when the recorder never started. The finally
                // block still releases it, sets it to null and clears recording.
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
                recording = false;
            }
        }
    }

    // 在Activity的onDestroy方法中释放资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is released here without being stopped first.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * 上传音频文件到服务器
     */
    private void uploadVoiceFile(File file) {
        try {
            // Sends the file to api/user/uploadFile under the field name "file". Both callbacks
            // switch to the UI thread through runOnUiThread before showing toasts or calling save.
            OkHttpClientManager.postAsyn(getString(R.string.base_url) + "api/user/uploadFile", 
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        runOnUiThread(() -> {
                            Toast.makeText(VoiceSignatureActivity.this, 
                                "上传失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(String response) {
                        runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = JSONUtil.parseObj(response);
                                // Success requires status equal to 1, and the stored value is read
                                // from result.data. A missing key or a response that is not JSON
                                // falls through to the catch block and shows a failure toast.
                                if (jsonObject.getInt("status") == 1) {
                                    // 获取上传成功后返回的数据
                                    String data = jsonObject.getJSONObject("result").getStr("data");
                                    save("voice_sign", data);
                                } else {
                                    Toast.makeText(VoiceSignatureActivity.this, 
                                        "上传失败: " + jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(VoiceSignatureActivity.this, 
                                    "上传失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, file, "file");
        } catch (IOException e) {
            Toast.makeText(this, "上传失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存语音签名信息到服务器
     */
    private void save(String key, String data) {
        // The request carries the upload result under the given key plus the timed length. For
        // example, a clip stopped at "00:12" sends voice_sign_duration 12.
        Map<String, Object> hsMap=new HashMap<String, Object>();
        hsMap.put(key, data);
        hsMap.put("voice_sign_duration", seconds);
        new HttpUtil().req("api/user/save").res(hsMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String resp) {
                JSONObject jsonObject = JSONUtil.parseObj(resp);
                Toast.makeText(getApplicationContext(), jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                // A refused save keeps the recording on screen, so the user can save again.
                if (jsonObject.getInt("status") == 1) {
                    finish();
                }
            }
            @Override
            public void onError(String message) {
                // Errors go only to the default handling in CallBackImpl, so the screen shows
                // nothing extra of its own.
                super.onError(message);
            }
        });
    }
}
