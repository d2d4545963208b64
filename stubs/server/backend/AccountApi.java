// Part of the backend stand-in (see Backend.java): the routes of one area.
// Accounts (SMS codes, login, WeChat login, register, password, deletion), the profile (info, save), uploads
// and the catalogue of getBaseInfo.
package backend;

import com.google.gson.JsonElement;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountApi {
    /** UserModel's text fields taken from the profile as saved, "" when unset. */
    static final String[] TEXTS = {"avatar", "signature", "location", "zodiac", "annual_income", "industry",
            "education", "car_status", "car_brand", "house_status", "ethnicity", "body_type", "height", "weight",
            "body_status", "blood_type", "star_sign", "hometown", "personality_tags", "hobbies", "movie_taste",
            "music_taste", "clothing_style", "special_skills", "birth_zodiac", "relationship_status", "job_title",
            "id_card_front", "id_card_back", "number"};
    static final String[] INTS = {"verify_status", "is_vip", "score", "level", "successions", "maxsuccessions",
            "data_permission", "album_permission", "gift_permission", "medal_permission"};
    private static final Random RANDOM = new Random();

    static void register() {
        Backend.route("api/user/sms", AccountApi::sms);
        Backend.route("api/user/login", call -> {
            User u = known(call.need("telephone", "手机号不能为空"));
            if (!u.password.equals(call.need("password", "密码不能为空"))) throw new Backend.Fail("密码错误");
            call.message = "登录成功";
            return loginResult(u);
        });
        Backend.route("api/user/smsLogin", call -> {
            User u = known(call.need("telephone", "手机号不能为空"));
            takeCode(2, u.phone, call.need("code", "验证码不能为空"));
            call.message = "登录成功";
            return loginResult(u);
        });
        Backend.route("api/user/register", call -> {
            String phone = call.need("telephone", "手机号不能为空");
            String password = call.need("password", "密码不能为空");
            if (Store.byPhone(phone) != null) throw new Backend.Fail("该手机号已注册");
            takeCode(1, phone, call.need("code", "验证码不能为空"));
            User u = Store.newUser(phone, password);
            if (call.has("openid")) u.profile.put("openid", call.str("openid"));
            call.message = "注册成功";
            return loginResult(u);
        });
        // Stands in for WeChat's sign-in service too: the code names the WeChat account (its openid).
        Backend.route("api/user/wechatLogin", call -> {
            String openid = call.need("code", "授权失败");
            for (User u : Store.users()) {
                if (openid.equals(u.get("openid"))) {
                    call.message = "登录成功";
                    return loginResult(u);
                }
            }
            call.message = "请绑定手机号";
            return Map.of("openid", openid);
        });
        Backend.route("api/user/changePassword", call -> {
            User u = known(call.need("telephone", "手机号不能为空"));
            String password = call.need("new_password", "密码不能为空");
            takeCode(3, u.phone, call.need("code", "验证码不能为空"));
            u.password = password;
            call.message = "密码修改成功";
            return null;
        });
        Backend.route("api/user/deleteAccount", call -> {
            User u = call.user();
            u.deleted = true;
            u.token = null;
            call.message = "注销成功";
            return null;
        });
        Backend.route("api/user/info", call -> {
            if (!call.has("user_id")) return userModel(call.user(), call.user());
            return userModel(Store.user(call.integer("user_id", 0)), call.optUser());
        });
        Backend.route("api/user/save", AccountApi::save);
        Backend.route("api/user/uploadFile", AccountApi::upload);
        Backend.route("api/info/getBaseInfo", call -> Data.section("base"));
        drawImages();
    }

    private static Object sms(Call call) throws Backend.Fail {
        String phone = call.need("telephone", "手机号不能为空");
        int type = call.integer("type", 0);
        if (type == 1 && Store.byPhone(phone) != null) throw new Backend.Fail("该手机号已注册");
        if ((type == 2 || type == 3) && Store.byPhone(phone) == null) throw new Backend.Fail("该手机号未注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (Store.class) {
            Store.SMS.put(type + ":" + phone, code);
        }
        // The code is only printed to the console, and no text message is sent, so a tester reads
        // it from the log.
        Backend.log("SMS code for " + phone + ": " + code);
        call.message = "验证码已发送";
        return null;
    }

    /** Uses up the code sent to the phone for that type, or status 0. */
    private static void takeCode(int type, String phone, String code) throws Backend.Fail {
        synchronized (Store.class) {
            if (!code.equals(Store.SMS.get(type + ":" + phone))) throw new Backend.Fail("验证码错误");
            Store.SMS.remove(type + ":" + phone);
        }
    }

    private static User known(String phone) throws Backend.Fail {
        User u = Store.byPhone(phone);
        if (u == null) throw new Backend.Fail("该手机号未注册");
        return u;
    }

    private static Map<String, Object> loginResult(User u) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", u.id);
        user.put("telephone", u.phone);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("token", Store.login(u));
        r.put("user", user);
        return r;
    }

    /** The whole UserModel of u as viewer (null when not logged in) sees it. */
    static Map<String, Object> userModel(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("sex", u.getInt("sex", 0));
        m.put("age", String.valueOf(u.age()));
        m.put("nickname", u.nickname());
        for (String k : TEXTS) m.put(k, u.get(k));
        for (String k : INTS) m.put(k, u.getInt(k, 0));
        m.put("birthday", u.profile.get("birthday") == null ? null : u.get("birthday"));
        m.put("voice_sign", u.get("voice_sign"));
        m.put("telephone", u.phone);
        m.put("id_card", u.get("id_card"));
        m.put("voice_like", viewer != null && Store.likesVoice(viewer.id, u.id) ? 1 : 0);
        m.put("vip_expire_time", (long) u.getInt("vip_expire_time", 0));
        m.put("money", u.money);
        JsonElement ratio = Data.get("money", "recharge_ratio");
        m.put("recharge_ratio", ratio == null ? 10.0 : ratio.getAsDouble());
        // Distance is a fixed 0 here; no positions are compared.
        m.put("distance", 0);
        m.put("friend_count", Store.followList(u.id, 1).size());
        m.put("following_count", Store.followList(u.id, 2).size());
        m.put("follower_count", Store.followList(u.id, 3).size());
        m.put("is_followed", viewer != null && Store.follows(viewer.id, u.id) ? 1 : 0);
        m.put("photo", HomeApi.photos(u));
        m.put("gifts", new ArrayList<>());
        m.put("gift_info", MoneyApi.received(u.id));
        m.put("medal_info", "");
        return m;
    }

    private static Object save(Call call) throws Backend.Fail {
        User u = call.user();
        for (Map.Entry<String, Object> e : call.params.entrySet()) {
            u.profile.put(e.getKey(), e.getKey().equals("sex") ? (Object) call.integer("sex", 0) : e.getValue());
        }
        if ((call.has("id_card_front") || call.has("id_card_back"))
                && !u.get("id_card_front").isEmpty() && !u.get("id_card_back").isEmpty()) {
            u.profile.put("verify_status", 1);
        }
        call.message = "保存成功";
        return null;
    }

    private static Object upload(Call call) throws Backend.Fail {
        byte[] bytes = call.files.get("file");
        if (bytes == null) throw new Backend.Fail("请选择文件");
        String fileName = call.fileNames.get("file");
        int dot = fileName.lastIndexOf('.');
        String name = UUID.randomUUID().toString().replace("-", "")
                + (dot < 0 ? "" : fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", ""));
        try {
            // Files land in the temporary uploads folder made at start-up, so they are not served
            // after a restart.
            Files.write(Backend.uploads.resolve(name), bytes);
        } catch (IOException e) {
            throw new Backend.Fail("上传失败");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("data", Backend.BASE + "uploads/" + name);
        call.message = "上传成功";
        return r;
    }

    /** Draws a plain square for each gift and system avatar picture of "base" under uploads/. */
    private static void drawImages() {
        java.util.List<JsonElement> items = new ArrayList<>();
        Data.section("base").getAsJsonArray("gifts").forEach(items::add);
        Data.section("base").getAsJsonObject("requirements").getAsJsonArray("circle_avatar").forEach(items::add);
        for (JsonElement e : items) {
            String url = e.getAsJsonObject().get("image").getAsString();
            if (!url.startsWith(Backend.BASE + "uploads/")) continue;
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(Math.abs(url.hashCode() % 360) / 360f, 0.5f, 0.9f));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            try {
                ImageIO.write(img, "png", Backend.uploads.resolve(url.substring((Backend.BASE + "uploads/").length())).toFile());
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
