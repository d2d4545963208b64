package com.drarilia.shendai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;
import backend.User;

import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.ui.MainActivity;
import com.drarilia.shendai.ui.SplashActivity;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the backend stand-in, a logged-in user, screens and waiting for answers. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1_000_000));

    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    /**
     * What Android does at the app's start: it creates the manifest's providers (Picasso's context).
     * Picasso may load only from this machine: some image URLs in the code name outside hosts,
     * which are not to be reached from here.
     */
    @Before
    public void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.drarilia.shendai.com.squareup.picasso");
        okhttp3.OkHttpClient thisMachineOnly = new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> {
            if (!"127.0.0.1".equals(chain.request().url().host())) throw new IOException("not on this machine: " + chain.request().url());
            return chain.proceed(chain.request());
        }).build();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app()).downloader(new OkHttp3Downloader(thisMachineOnly)).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso for the whole run
        }
    }

    /** A fresh install per test: the prefs singleton would otherwise keep an earlier test's prefs. */
    @Before
    public void freshPrefs() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = SharedPreferencesDB.class.getDeclaredField("sharedPreferencesDB");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100_000_000);
    }

    /** A registered user on the backend, not logged in on the device. */
    protected static User newUser(String nickname) {
        User u = Store.newUser(newPhone(), "123456");
        u.profile.put("nickname", nickname);
        return u;
    }

    /** Stores the login in the prefs as the login screen does, and answers the user. */
    protected static User loginAs(User u) {
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(app());
        db.setToken(Store.login(u));
        db.setUserId(String.valueOf(u.id));
        db.setPhone(u.phone);
        return u;
    }

    /**
     * Calls the backend stand-in directly, as the user (null: no token), to set up a test's state;
     * answers the whole envelope {status, message, result}.
     */
    protected static JsonObject api(String path, User as, Object... keysAndValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Backend.BASE + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (as != null) c.setRequestProperty("token", as.token != null ? as.token : Store.login(as));
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The intent with which WeChat hands its answer to the app's entry screen (no WeChat app answers here). */
    protected static Intent weChatAnswer(Class<? extends Activity> entry, com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + app().getString(R.string.wechat_id);
        return new Intent(app(), entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
    }

    /**
     * The app as a fresh install starts: the manifest's launcher, its first-run dialogs answered
     * (while the user reads them the app's settings arrive), then the main screen.
     */
    protected static MainActivity launch() {
        start(SplashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        press(dialog(), R.id.sure_btn);
        press(dialog(), R.id.confirm_btn);
        Dialog age = dialog();
        ((TextView) age.findViewById(R.id.age_edit)).setText("25");
        waitFor("the app's settings", () -> SharedPreferencesDB.getInstance(app()).getAdPower() == 1);
        press(age, R.id.confirm_btn);
        return start(MainActivity.class, waitForStarted(MainActivity.class));
    }

    /** The user grants the permissions the screen asked for last. */
    protected static void grantAsked(Activity a) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle();
    }

    /** Now plus that many hours, as the server writes times. */
    protected static String at(long hours) {
        return java.time.LocalDateTime.now().plusHours(hours).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on it); fails after 30 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /** Waits until a toast with exactly this text shows. */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity the app started, waiting for it. */
    protected static Intent waitForStarted(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName() + " to start", () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(screen.getName()))) {
                i = shadowOf(app()).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    /** The dialog on top, which must be showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", d != null && d.isShowing());
        return d;
    }

    protected static void press(Dialog d, int id) {
        assertTrue(d.findViewById(id).performClick());
        idle();
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
