package com.drarilia.shendai.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.MoneyApi;
import backend.PartyApi;
import backend.Store;
import backend.User;

import com.drarilia.shendai.AppTest;
import com.drarilia.shendai.R;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.ui.ActivityDetailActivity;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** What the party tests share: users and parties set up on the backend, the detail screen, dialogs, pictures, the device's position. */
abstract class PartyBase extends AppTest {
    static final String PIC = Backend.BASE + "uploads/gift_1.png";

    /** A user with an avatar, a sex (1 男, 2 女), an age of 28 and that many coins. */
    static User person(String name, int sex, int coins) {
        User u = newUser(name);
        u.profile.put("avatar", PIC);
        u.profile.put("sex", sex);
        u.profile.put("birthday", (LocalDateTime.now().getYear() - 28) + "-1-1");
        try {
            if (coins > 0) Store.changeMoney(u, coins, 1, "充值");
        } catch (Backend.Fail f) {
            throw new AssertionError(f);
        }
        return u;
    }

    /**
     * The host publishes a party as CreatePartyActivity sends it: 3 roses (1 coin each) for 3 people,
     * starting in two days; keys given override. Answers its id.
     */
    static int party(User host, Object... keysAndValues) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("title", "周末聚餐");
        p.put("description", "一起吃火锅");
        p.put("budget", "300");
        p.put("address", "北京市东城区东长安街");
        p.put("detailed_address", "9号楼");
        p.put("signup_time", at(24));
        p.put("start_time", at(48));
        p.put("end_time", at(72));
        p.put("images", PIC);
        p.put("tags", "聚餐, 桌游");
        p.put("gender_limit", 0);
        p.put("age_min", 18);
        p.put("age_max", 40);
        p.put("max_members", "3");
        p.put("education_limit", "");
        p.put("industry_limit", "");
        p.put("income_limit", "");
        p.put("is_car", 2);
        p.put("gift_num", "3");
        p.put("gift_id", 1);
        p.put("telephone", "13800000001");
        p.put("wechat", "host_wx");
        p.put("qq", "");
        p.put("is_open", 1);
        for (int i = 0; i < keysAndValues.length; i += 2) p.put((String) keysAndValues[i], keysAndValues[i + 1]);
        List<Object> kv = new ArrayList<>();
        p.forEach((k, v) -> {
            kv.add(k);
            kv.add(v);
        });
        JsonObject answer = api("api/party/create", host, kv.toArray());
        assertEquals(answer.toString(), 1, answer.get("status").getAsInt());
        return answer.getAsJsonObject("result").get("party_id").getAsInt();
    }

    /** A two-person party: the host invites the invitee. */
    static int invitation(User host, User invitee, Object... keysAndValues) {
        List<Object> kv = new ArrayList<>(List.of("is_two_person_party", 1, "invitee_user_id", String.valueOf(invitee.id),
                "max_members", "", "age_min", 0, "age_max", 0, "is_car", 0));
        kv.addAll(List.of(keysAndValues));
        return party(host, kv.toArray());
    }

    static void ok(JsonObject answer) {
        assertEquals(answer.toString(), 1, answer.get("status").getAsInt());
    }

    static PartyApi.Party stored(int id) {
        return PartyApi.party(id);
    }

    /** The detail screen as a party row or a notice opens it, loaded, for the logged-in user. */
    static ActivityDetailActivity detail(int id) {
        ActivityDetailActivity a = start(ActivityDetailActivity.class, new Intent(app(), ActivityDetailActivity.class).putExtra("id", id));
        waitFor("party detail", () -> !text(a.getWindow().getDecorView(), R.id.title_text).equals("派对详情"));
        return a;
    }

    /** Waits until the view shows that text. */
    static void waitForText(Activity a, int id, String text) {
        waitFor(text, () -> text.equals(text(a.getWindow().getDecorView(), id)));
    }

    /** Taps a row that the list's adapter builds (its listeners bound as on screen). */
    static void tapRow(ListView list, int position) {
        assertTrue(list.getAdapter().getView(position, null, list).performClick());
        idle();
    }

    /** Chooses "从相册中选择" in the picture dialog and answers the gallery with a small PNG. */
    static void pickPhoto(Activity a) throws IOException {
        ListView rows = dialog().findViewById(R.id.listview);
        assertTrue(rows.getAdapter().getView(1, null, rows).findViewById(R.id.text).performClick());
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = new File(a.getCacheDir(), "photo_" + System.nanoTime() + ".png");
        png.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    /** Makes an installed app answer links of that scheme (Alipay, a map app). */
    static void install(String scheme, String pkg) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * A device whose location service is on and reports this place (the location stand-in reads
     * the location.* properties), with the permission granted, before the app's process starts.
     */
    static void deviceAt(String latitude, String longitude, String address) {
        System.setProperty("location.latitude", latitude);
        System.setProperty("location.longitude", longitude);
        System.setProperty("location.address", address);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BaiduLocationManager.getInstance(app()).release();
    }

    static void resetDevice() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.address");
        BaiduLocationManager.getInstance(app()).release();
    }

    /** Whether the user has an unpaid deposit order for the party. */
    static boolean owesDeposit(User u, int party) {
        synchronized (MoneyApi.ORDERS) {
            return MoneyApi.ORDERS.stream().anyMatch(o -> o.get("type").equals("deposit") && o.get("user_id").equals(u.id)
                    && o.get("item_id").equals(party) && o.get("status").equals(0));
        }
    }

    static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    /** The action_url of each notice of that type the user got, newest first. */
    static List<String> notices(User u, int type) {
        List<String> out = new ArrayList<>();
        api("api/notice/getNoticeList", u, "type", type).getAsJsonObject("result").getAsJsonArray("list")
                .forEach(n -> out.add(n.getAsJsonObject().get("action_url").getAsString()));
        return out;
    }

    /** The row view a RecyclerView builds and binds at that position. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
