/*
 * Tests CreateCircleActivity in create and edit modes. Before each test, grantPictures grants
 * camera and image permissions so the picture choices open without asking. An avatar comes from
 * one of three dialog rows: camera, gallery or system avatar. On create, the form checks avatar,
 * then name, then tag, and raises one toast per missing field. Each created or edited circle is
 * then read back from the server through myCircle or detailOf.
 */
package com.drarilia.shendai.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.CreateCircleActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Job 6: create a circle (camera, gallery or system avatar; the empty-field toasts) and edit it. */
public class CreateCircleTest extends CircleBase {
    @Before
    public void grantPictures() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * The tag flow is filled after the screen opens, so callers wait for its first child before
     * indexing into it.
     */
    private static ViewGroup tags(CreateCircleActivity c) {
        ViewGroup flow = c.findViewById(R.id.flow);
        waitFor("circle tags", () -> flow.getChildCount() > 0);
        return flow;
    }

    /** Taps the picture, then the row of the picture dialog (0 拍照, 1 相册, 2 系统头像). */
    private static void pickPicture(CreateCircleActivity c, int index) {
        click(c, R.id.image);
        ListView rows = dialog().findViewById(R.id.listview);
        // performClick returns true only when a click listener ran, so this also proves the row
        // reacts to taps. idle lets the chosen action run.
        assertTrue(rows.getAdapter().getView(index, null, rows).findViewById(R.id.text).performClick());
        idle();
    }

    /** The circle the user created under that name, as myCircle lists it. */
    private static JsonObject created(User u, String name) {
        // Returns null when the user created no circle of that name; the edit test relies on this
        // to show that the old name is gone.
        for (JsonElement c : api("api/circle/myCircle", u).getAsJsonObject("result").getAsJsonArray("created")) {
            if (c.getAsJsonObject().get("name").getAsString().equals(name)) return c.getAsJsonObject();
        }
        return null;
    }

    /** Fills the form, then taps create until the uploaded picture has arrived (till then it toasts the missing avatar). */
    private static void createOnceUploaded(CreateCircleActivity c, String name) {
        type(c, R.id.circle_name_edit, name);
        type(c, R.id.circle_desc_edit, "上传头像的圈子");
        tags(c).getChildAt(0).performClick();
        // Each round clears the toasts and taps create. The loop stops at the first tap that
        // raises no toast right away, meaning the avatar is present and the form passed its
        // checks. The success toast is awaited separately after that.
        waitFor("the uploaded picture", () -> {
            ShadowToast.reset();
            c.findViewById(R.id.create_text).performClick();
            return ShadowToast.getTextOfLatestToast() == null;
        });
        waitForToast("圈子创建成功");
    }

    @Test
    public void createFromThePlazaWithASystemAvatarAfterTheEmptyFieldToasts() {
        User me = loginAs(newUser("老王"));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.plaza_box);
        click(main, R.id.create_circle_box);
        CreateCircleActivity c = start(CreateCircleActivity.class, waitForStarted(CreateCircleActivity.class));
        assertEquals("创建圈子", text(c, R.id.title_text));
        ViewGroup tags = tags(c);

        // The checks run in order: an empty form reports the missing avatar first, then, once the
        // avatar is set, the missing name, and after name and description, the missing tag.
        click(c, R.id.create_text);
        waitForToast("圈子头像不能为空");
        // Row 2 opens a grid of system avatars. Row 0 of that grid ends up stored as BASE +
        // "uploads/circle_avatar_1.png".
        pickPicture(c, 2);
        RecyclerView avatars = dialog().findViewById(R.id.recyclerView);
        row(avatars, 0).performClick();
        click(c, R.id.create_text);
        waitForToast("圈子名称不能为空");
        type(c, R.id.circle_name_edit, "周末读书会啊");
        type(c, R.id.circle_desc_edit, "一起读书");
        click(c, R.id.create_text);
        waitForToast("圈子标签不能为空");
        // The name field keeps at most six characters: typing seven leaves "一二三四五六".
        type(c, R.id.circle_name_edit, "一二三四五六七");
        assertEquals("一二三四五六", text(c, R.id.circle_name_edit));
        // In this form the tag at index 5 is 摄影. Indexes differ between screens, as the plaza tag
        // row puts 宠物 at 8 while this form puts it at 7.
        assertEquals("摄影", ((TextView) tags.getChildAt(5)).getText().toString());
        tags.getChildAt(5).performClick();
        click(c, R.id.create_text);
        waitForToast("圈子创建成功");
        assertTrue(c.isFinishing());
        JsonObject circle = created(me, "一二三四五六");
        assertEquals(Backend.BASE + "uploads/circle_avatar_1.png", circle.get("avatar").getAsString());
        assertEquals("摄影", circle.get("tag").getAsString());
        assertEquals("一起读书", circle.get("description").getAsString());
    }

    @Test
    public void createWithAPictureFromTheGalleryAndOneFromTheCamera() throws IOException {
        User me = loginAs(newUser("老王"));
        String fromGallery = newName("相册"), fromCamera = newName("拍照");
        CreateCircleActivity c = start(CreateCircleActivity.class);
        pickPicture(c, 1);
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Writes an 8×8 PNG into the cache and returns its file Uri as the gallery's result, as a
        // real picker would.
        File png = new File(c.getCacheDir(), "circle_" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        createOnceUploaded(c, fromGallery);
        assertTrue(created(me, fromGallery).get("avatar").getAsString().startsWith(Backend.BASE + "uploads/"));

        // Registers an activity for ACTION_IMAGE_CAPTURE so that the camera row has something to
        // start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        CreateCircleActivity d = start(CreateCircleActivity.class);
        pickPicture(d, 0);
        ShadowActivity.IntentForResult shot = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera answers with a small thumbnail Bitmap in the "data" extra.
        shadowOf(d).receiveResult(shot.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        createOnceUploaded(d, fromCamera);
        String avatar = created(me, fromCamera).get("avatar").getAsString();
        // Each upload gets its own URL under uploads/, so the camera avatar differs from the
        // gallery one.
        assertTrue(avatar.startsWith(Backend.BASE + "uploads/") && !avatar.equals(created(me, fromGallery).get("avatar").getAsString()));
    }

    @Test
    public void theOwnerEditsTheCircleInTheFormFilledFromTheDetail() {
        User owner = loginAs(newUser("老王"));
        String name = newName("旧名"), renamed = newName("新名");
        // The circle is created with the tag 宠物 and then switched to audit (permission 1) before
        // the edit, so the test can check what the save keeps.
        int id = newCircle(owner, name, "宠物", 0, 0);
        askForAudit(owner, id);
        click(detail(id), R.id.edit_img);
        CreateCircleActivity c = start(CreateCircleActivity.class, waitForStarted(CreateCircleActivity.class));
        assertEquals("编辑圈子资料", text(c, R.id.title_text));
        assertEquals("保存修改", text(c, R.id.create_text));
        assertEquals(name, text(c, R.id.circle_name_edit));
        assertEquals(name + "简介", text(c, R.id.circle_desc_edit));
        // In edit mode the current tag is pre-selected, which shows as white text on the tag at
        // index 7.
        TextView pets = (TextView) tags(c).getChildAt(7);
        assertEquals("宠物", pets.getText().toString());
        assertEquals(c.getResources().getColor(R.color.white), pets.getCurrentTextColor());

        type(c, R.id.circle_name_edit, renamed);
        click(c, R.id.create_text);
        waitForToast("圈子信息更新成功");
        assertTrue(c.isFinishing());
        JsonObject circle = detailOf(id, owner);
        assertEquals(renamed, circle.get("name").getAsString());
        assertEquals("宠物", circle.get("tag").getAsString());
        // Saving the form changes the name but keeps the tag and the audit setting.
        assertEquals(1, circle.get("permission").getAsInt());
        assertNull(created(owner, name));
    }
}
