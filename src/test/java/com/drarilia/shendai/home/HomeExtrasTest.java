/*
 * Checks two dialogs that the home tab can show when the main screen starts: a version update
 * prompt and a pop-up image. Both depend on values in the backend's Data table. Each test changes
 * them and restores the defaults in finally, so later tests see no dialog. openHome treats
 * children in the sex_flow view as the sign that the base-info answer has arrived.
 */
package com.drarilia.shendai.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import backend.Backend;
import backend.Data;

import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.PicPreviewDialog;
import com.drarilia.shendai.dialog.VersionUpdateDialog;
import com.drarilia.shendai.fragment.HomeFragment;
import com.drarilia.shendai.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeExtrasTest extends HomeAreaTest {
    /**
     * Searches every dialog shown so far, not only the latest one.
     */
    private static boolean shown(Class<? extends Dialog> type) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(type::isInstance);
    }

    /** Starts the main screen and waits until the home tab has had getBaseInfo's answer. */
    private static void openHome() {
        ViewGroup sexes = fragment(start(MainActivity.class), HomeFragment.class).getView().findViewById(R.id.sex_flow);
        waitFor("base info", () -> sexes.getChildCount() > 0);
    }

    @Test
    public void updateDialogOnlyWhenTheLatestVersionIsNewer() {
        openHome();
        // Half a second of wall-clock time is given for the version answer. No view changes when
        // no dialog follows, so absence can only be checked after such a delay.
        long until = System.currentTimeMillis() + 500;
        waitFor("the version answer", () -> System.currentTimeMillis() > until);
        assertFalse(shown(VersionUpdateDialog.class));
        try {
            // A latest version of 1.0.1 must prompt; the finally block puts 1.0.0 back.
            Data.put("home", "version", "newversion", "1.0.1");
            openHome();
            waitFor("update dialog", () -> shown(VersionUpdateDialog.class));
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(text(update.getWindow().getDecorView(), R.id.tv_version).startsWith("最新版本：1.0.1"));
            // With enforce off, cancel closes the dialog.
            press(update, R.id.btn_cancel);
            assertFalse(update.isShowing());

            // With enforce set to 1, cancel must leave the dialog open. reset clears earlier
            // dialogs so that shown() only sees the new one.
            Data.put("home", "version", "enforce", 1);
            ShadowDialog.reset();
            openHome();
            waitFor("forced update dialog", () -> shown(VersionUpdateDialog.class));
            Dialog forced = ShadowDialog.getLatestDialog();
            press(forced, R.id.btn_cancel);
            assertTrue(forced.isShowing());
        } finally {
            Data.put("home", "version", "newversion", "1.0.0");
            Data.put("home", "version", "enforce", 0);
        }
    }

    @Test
    public void homePopUpImageShowsWhenSwitchedOn() {
        try {
            // The pop-up needs both the switch and an image URL; both are reset in finally.
            Data.put("base", "platform", "home_pop_up_switch", 1);
            Data.put("base", "platform", "home_pop_up_image", Backend.BASE + "uploads/gift_1.png");
            openHome();
            waitFor("pop-up", () -> ShadowDialog.getLatestDialog() instanceof PicPreviewDialog);
            Dialog popUp = ShadowDialog.getLatestDialog();
            assertTrue(popUp.isShowing());
            // The save button must have a listener, and it closes the pop-up.
            assertTrue(popUp.findViewById(R.id.save_btn).performClick());
            assertFalse(popUp.isShowing());
        } finally {
            Data.put("base", "platform", "home_pop_up_switch", 0);
            Data.put("base", "platform", "home_pop_up_image", "");
        }
    }
}
