package com.drarilia.shendai.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drarilia.shendai.AppTest;
import com.drarilia.shendai.R;
import com.drarilia.shendai.fragment.MyFragment;
import com.drarilia.shendai.ui.MainActivity;

import backend.Store;
import backend.User;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Helpers of the profile tests: dialogs, picked photos, results handed back, the My tab. */
abstract class ProfileBase extends AppTest {
    /** Taps row index of the list dialog on top (SelectDialog, SelectBaseInfoDialog). */
    static void pickRow(int index) {
        ListView list = dialog().findViewById(R.id.listview);
        assertTrue(list.getAdapter().getView(index, null, list).findViewById(R.id.text).performClick());
        idle();
    }

    /** A login elsewhere ends u's session: the save is refused and the screen stays; then u logs in again. */
    static void saveRefusedThenLogInAgain(Activity a, User u, int save) {
        Store.login(u);
        click(a, save);
        waitForToast("请先登录");
        assertFalse(a.isFinishing());
        loginAs(u);
    }

    /** Chooses "从相册中选择" in the picture dialog and answers the gallery with a small PNG. */
    static void pickPhoto(Activity a) throws IOException {
        pickRow(1);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_PICK.equals(pick.intent.getAction()));
        File png = new File(a.getCacheDir(), "photo_" + System.nanoTime() + ".png");
        png.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    /** Opens the screen that a started for result, lets act run on it, and hands its result back to a. */
    static <T extends Activity> T forResult(Activity a, Class<T> screen, java.util.function.Consumer<T> act) {
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(screen.getName().equals(sent.intent.getComponent().getClassName()));
        T opened = start(screen, sent.intent);
        act.accept(opened);
        assertTrue(opened.isFinishing());
        shadowOf(a).receiveResult(sent.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        idle();
        return opened;
    }

    /** A value of a screen's own field, for waiting on answers the screen shows nowhere else. */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen on its My tab; answers the tab's view. */
    static View myTab(MainActivity main) {
        click(main, R.id.my_box);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return f.getView();
        }
        throw new AssertionError("no My tab");
    }

    static void tap(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int background(View root, int id) {
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
