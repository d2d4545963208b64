/*
 * Tests the profile screen as seen by another user and by its owner. The profile's data is set
 * before the screen starts, through the user's profile map and API routes. profileOf starts the
 * screen the way a list row does and waits until the name appears. Checks cover shown details and
 * counts, the album and gift tabs, privacy flags, a deleted account, uploading an album photo from
 * the owner's profile, and playing and liking a voice sign. Two tests also rebind a recycled row
 * to a user with no picture and expect the old picture cleared.
 */
package com.drarilia.shendai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.Store;
import backend.User;

import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.FriendListActivity;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.drarilia.shendai.ui.VoiceLikeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;

public class ProfileTest extends HomeAreaTest {
    /** The profile screen as a list row opens it: userId as a String extra. */
    private static OtherPersonalActivity profileOf(User u) {
        // The user id must go in as a String extra, hence u.id + "".
        OtherPersonalActivity p = start(OtherPersonalActivity.class,
                new Intent(app(), OtherPersonalActivity.class).putExtra("userId", u.id + ""));
        waitFor("profile", () -> u.nickname().equals(text(p.getWindow().getDecorView(), R.id.name_text)));
        return p;
    }

    private static int visible(View screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void anotherUsersProfileShowsDetailsPhotosGiftsCountsAndOpensTheLists() throws Exception {
        User me = loginAs(newUser("访客")), fan = newUser("粉丝"), idol = newUser("偶像");
        User host = newUser("主人");
        // Two comma-separated tags are expected to become two children of the flow view.
        host.profile.put("personality_tags", "开朗,幽默");
        host.profile.put("height", "170");
        host.profile.put("level", 3);
        host.profile.put("birth_zodiac", "马");
        host.profile.put("id_card_front", Backend.BASE + "uploads/gift_1.png");
        host.profile.put("verify_status", 1);
        api("api/user/follow", me, "user_id", host.id);
        api("api/user/follow", fan, "user_id", host.id);
        api("api/user/follow", host, "user_id", idol.id);
        api("api/user/updatePhoto", host, "images", Backend.BASE + "uploads/gift_2.png");
        // Funds the visitor so that the gift below can be given.
        Store.changeMoney(me, 10, 1, "充值");
        api("api/user/giveGift", me, "to_user_id", host.id, "gift_id", 1, "gift_num", 2);

        OtherPersonalActivity p = profileOf(host);
        View screen = p.getWindow().getDecorView();
        assertEquals(2, ((ViewGroup) p.findViewById(R.id.flow)).getChildCount());
        assertEquals("170", text(screen, R.id.height_text));
        assertEquals("马", text(screen, R.id.shengxiao_text));
        assertEquals(View.GONE, visible(screen, R.id.shiming_img));
        // Two fans (me and fan) and one followed user (idol) give the counts "2" and "1".
        assertEquals("2", text(screen, R.id.fensi_count_text));
        assertEquals("1", text(screen, R.id.guanzhu_count_text));
        assertEquals(View.VISIBLE, visible(screen, R.id.shenfen_img));
        // Level 3 is expected to show the nanjue badge.
        assertEquals(R.mipmap.nanjue, shadowOf(p.findViewById(R.id.shenfen_img).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, visible(screen, R.id.edit_img));
        assertEquals(View.VISIBLE, visible(screen, R.id.other_bottom_box));

        click(p, R.id.photo_text);
        ViewGroup albums = p.findViewById(R.id.photo_box);
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(1, albums.getChildCount());
        // Album photos are grouped by upload date, so the one photo uploaded during the test sits
        // under today's date.
        assertEquals(LocalDate.now().toString(), text(albums.getChildAt(0), R.id.date_text));
        assertEquals(1, ((ViewGroup) albums.getChildAt(0).findViewById(R.id.photo_flow)).getChildCount());
        click(p, R.id.gift_text);
        GridView gifts = p.findViewById(R.id.gift_gridview);
        assertEquals(View.VISIBLE, gifts.getVisibility());
        // Two of the same gift make one grid cell.
        assertEquals(1, gifts.getAdapter().getCount());

        click(p, R.id.fensi_box);
        Intent open = waitForStarted(FriendListActivity.class);
        // The fans list opens with type 3, the same value the Messages tab uses for followers.
        assertEquals(3, open.getIntExtra("type", 0));
        FriendListActivity fans = start(FriendListActivity.class, open);
        assertEquals("粉丝", text(fans.getWindow().getDecorView(), R.id.title_text));
        RecyclerView rows = fans.findViewById(R.id.recycler_view);
        waitFor("two followers", () -> rows.getChildCount() == 2);
        assertEquals("访客", text(rows.getChildAt(0), R.id.name_text));
        // a recycled row still showing an earlier user's picture, bound to the visitor, who has none
        RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(1));
        ((ImageView) row.itemView.findViewById(R.id.head_img)).setImageDrawable(new ColorDrawable(0xFFFF0000));
        rows.getAdapter().bindViewHolder(row, 0);
        assertNull(((ImageView) row.itemView.findViewById(R.id.head_img)).getDrawable());
    }

    @Test
    public void privacyFlagsHideSectionsFromOtherViewers() {
        loginAs(newUser("访客"));
        User shy = newUser("低调");
        // Each permission flag set to 1 hides its section from other viewers; the empty view shows
        // instead.
        shy.profile.put("data_permission", 1);
        shy.profile.put("album_permission", 1);
        shy.profile.put("gift_permission", 1);
        api("api/user/updatePhoto", shy, "images", Backend.BASE + "uploads/gift_3.png");
        OtherPersonalActivity p = profileOf(shy);
        View screen = p.getWindow().getDecorView();
        assertEquals(View.GONE, visible(screen, R.id.information_box));
        assertEquals(View.VISIBLE, visible(screen, R.id.empty_box));
        click(p, R.id.photo_text);
        assertEquals(View.GONE, visible(screen, R.id.photo_box));
        assertEquals(View.VISIBLE, visible(screen, R.id.empty_box));
        click(p, R.id.gift_text);
        assertEquals(View.GONE, visible(screen, R.id.gift_gridview));
    }

    @Test
    public void tabsTappedBeforeTheProfileLoadsDoNothing() {
        loginAs(newUser("访客"));
        User gone = newUser("已注销");
        // Deletes the account so the profile load fails with 用户不存在.
        api("api/user/deleteAccount", gone);
        OtherPersonalActivity p = start(OtherPersonalActivity.class,
                new Intent(app(), OtherPersonalActivity.class).putExtra("userId", gone.id + ""));
        waitForToast("用户不存在");
        // Tapping every tab after the failed load must not show the upload box, which belongs only
        // to the owner's album.
        for (int tab : new int[]{R.id.information_text, R.id.photo_text, R.id.gift_text, R.id.medal_text}) click(p, tab);
        assertEquals(View.GONE, visible(p.getWindow().getDecorView(), R.id.upload_photo_box));
    }

    @Test
    public void uploadAlbumPhotoFromMyProfile() throws Exception {
        User me = loginAs(newUser("自己"));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.my_box);
        click(main, R.id.personal_box);
        Intent open = waitForStarted(OtherPersonalActivity.class);
        // The own-profile entry passes the user's own id, again as a String.
        assertEquals(me.id + "", open.getStringExtra("userId"));
        OtherPersonalActivity p = start(OtherPersonalActivity.class, open);
        // The edit icon appears once the screen knows the profile is the viewer's own, and the
        // visitor's bottom bar stays hidden.
        waitFor("my profile", () -> p.findViewById(R.id.edit_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, p.findViewById(R.id.other_bottom_box).getVisibility());
        click(p, R.id.photo_text);
        assertEquals(View.VISIBLE, p.findViewById(R.id.upload_photo_box).getVisibility());
        // Uses the same gallery flow as the report screen, with the upload box as the button that
        // opens it.
        HelpReportTest.pickPicture(p, R.id.upload_photo_box);
        ViewGroup albums = p.findViewById(R.id.photo_box);
        waitFor("album", () -> albums.getChildCount() == 1);
        assertEquals(LocalDate.now().toString(), text(albums.getChildAt(0), R.id.date_text));
        assertEquals(1, ((ViewGroup) albums.getChildAt(0).findViewById(R.id.photo_flow)).getChildCount());
        // The backend must now store an uploaded URL as the first photo's images value.
        String url = api("api/user/info", me).getAsJsonObject("result").getAsJsonArray("photo").get(0)
                .getAsJsonObject().get("images").getAsString();
        assertTrue(url.startsWith(Backend.BASE + "uploads/"));
    }

    @Test
    public void playAnotherUsersVoiceAndLikeIt() {
        User me = loginAs(newUser("听众"));
        User singer = newUser("歌手");
        String voice = Backend.BASE + "uploads/voice_" + singer.id + ".aac";
        singer.profile.put("voice_sign", voice);
        // Registers a 3000 ms clip for the voice URL so the shadow player can prepare it. The
        // create listener captures the player that the screen builds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        OtherPersonalActivity p = profileOf(singer);
        click(p, R.id.video_text);
        assertTrue(player[0].isPlaying());

        click(p, R.id.zan_img);
        waitForToast("点赞成功");
        // A like switches the icon to zan_h_img. The reopened profile shows the same icon, so the
        // like came from the backend.
        assertEquals(R.mipmap.zan_h_img, shadowOf(p.findViewById(R.id.zan_img).getBackground()).getCreatedFromResId());
        OtherPersonalActivity again = profileOf(singer);
        assertEquals(R.mipmap.zan_h_img, shadowOf(again.findViewById(R.id.zan_img).getBackground()).getCreatedFromResId());
        // Opens the likers list from the first screen; it must list the visitor.
        click(p, R.id.voice_like_box);
        Intent open = waitForStarted(VoiceLikeActivity.class);
        assertEquals(singer.id + "", open.getStringExtra("userId"));
        RecyclerView likers = start(VoiceLikeActivity.class, open).findViewById(R.id.recycler_view);
        waitFor("liker", () -> likers.getChildCount() == 1);
        assertEquals(me.nickname(), text(likers.getChildAt(0), R.id.name_text));
    }
}
