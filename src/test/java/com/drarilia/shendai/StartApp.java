/*
 * Launches the app the way Android does, from the manifest's launcher intent. It then renders the
 * first window, and any dialog showing over it, into one PNG, and prints the visible text found in
 * both view trees.
 */
package com.drarilia.shendai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start, not a test: does the host's part. With the backend stand-in running, it
 * starts the manifest's launcher as Android does, saves a screenshot of the first screen to
 * target/screenshot.png and prints the screen's visible text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through its lifecycle to a laid-out, visible window, so its
        // size is known and it can be drawn.
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        View screen = first.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        StringBuilder text = new StringBuilder();
        collectText(screen, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Dims the whole shot before the dialog is drawn, the way a dialog's backdrop looks.
            canvas.drawARGB(100, 0, 0, 0);
            // Centres the dialog by half the size difference: a 1080-wide shot and a 900-wide
            // dialog put its left edge at x 90.
            canvas.translate((shot.getWidth() - d.getWidth()) / 2f, (shot.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            collectText(d, text);
        }
        // FileOutputStream creates no directories, so the target directory must already exist.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + first.getClass().getSimpleName() + " (screenshot: target/screenshot.png)");
        System.out.println(text);
    }

    private static void collectText(View v, StringBuilder out) {
        // A view that is not VISIBLE skips its whole subtree, children included.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add no blank lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
