// Part of the backend stand-in (see Backend.java): the routes of one area.
// Home and people: the users list, follows and follow lists, album photos, notices, help and
// feedback, reports and the version check.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeApi {
    /** Album uploads by user id: {date "yyyy-MM-dd", url}, oldest first. */
    static final Map<Integer, List<String[]>> PHOTOS = new LinkedHashMap<>();
    /** Submitted feedback and reports, kept as sent. */
    public static final List<Map<String, Object>> FEEDBACK = new ArrayList<>();
    public static final List<Map<String, Object>> REPORTS = new ArrayList<>();
    /** Notice categories in the order the notice tab lists them (the titles MessageListActivity shows). */
    static final Map<Integer, String> NOTICE_TYPES = new LinkedHashMap<>();

    static {
        NOTICE_TYPES.put(1, "官方消息");
        NOTICE_TYPES.put(10, "受邀通知");
        NOTICE_TYPES.put(11, "赴约通知");
        NOTICE_TYPES.put(20, "圈子消息");
        NOTICE_TYPES.put(30, "被查看消息");
    }

    static void register() {
        Backend.route("api/info/getAllUser", HomeApi::users);
        Backend.route("api/user/follow", HomeApi::follow);
        Backend.route("api/info/follow", HomeApi::follow);
        Backend.route("api/user/getUserFollowList", HomeApi::followList);
        Backend.route("api/user/updatePhoto", call -> {
            User u = call.user();
            String today = LocalDate.now().toString();
            int added = 0;
            synchronized (Store.class) {
                for (String url : call.str("images").split(",")) {
                    if (url.trim().isEmpty()) continue;
                    PHOTOS.computeIfAbsent(u.id, k -> new ArrayList<>()).add(new String[]{today, url.trim()});
                    added++;
                }
            }
            if (added == 0) throw new Backend.Fail("请选择图片");
            call.message = "上传成功";
            return null;
        });
        Backend.route("api/notice/getNoticeStatistics", HomeApi::noticeStatistics);
        Backend.route("api/notice/getNoticeList", HomeApi::noticeList);
        Backend.route("api/info/helpFeedbackList", call -> Data.get("home", "help"));
        Backend.route("api/user/submitFeedback", call -> {
            User u = call.user();
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("user_id", u.id);
            f.put("content", call.need("content", "内容不能为空!"));
            f.put("createtime", System.currentTimeMillis() / 1000);
            synchronized (Store.class) {
                FEEDBACK.add(f);
            }
            call.message = "提交成功，感谢您的反馈";
            return null;
        });
        Backend.route("api/party/report", HomeApi::report);
        Backend.route("api/version/check", call -> Data.get("home", "version"));
    }

    /** The album of u as UserModel.photo: one entry per upload date, newest date first, its URLs comma-joined. */
    static List<Map<String, Object>> photos(User u) {
        Map<String, List<String>> byDate = new LinkedHashMap<>();
        synchronized (Store.class) {
            for (String[] p : PHOTOS.getOrDefault(u.id, new ArrayList<>())) {
                byDate.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p[1]);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : byDate.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("date", e.getKey());
            m.put("images", String.join(",", e.getValue()));
            out.add(0, m);
        }
        return out;
    }

    /** The "profile viewed" notice to u when another logged-in user opens u's profile. */
    static void viewed(User viewer, User u) {
        if (viewer == null || viewer.id == u.id) return;
        Store.notify(u.id, 30, "被查看消息", viewer.nickname() + "查看了你的主页", "");
    }

    private static Object users(Call call) throws Backend.Fail {
        User viewer = call.optUser();
        double[] from = call.dbl("longitude", 0) != 0 || call.dbl("latitude", 0) != 0
                ? new double[]{call.dbl("longitude", 0), call.dbl("latitude", 0)}
                : viewer == null ? null : position(viewer);
        String keyword = call.str("keyword").trim();
        int gender = call.integer("gender_limit", 0), ageMin = call.integer("age_min", 0), ageMax = call.integer("age_max", 0);
        int nearest = call.integer("nearest_distance", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : Store.users()) {
            if (viewer != null && u.id == viewer.id) continue;
            if (!keyword.isEmpty() && !u.nickname().contains(keyword)) continue;
            if (gender != 0 && u.getInt("sex", 0) != gender) continue;
            if ((ageMin > 0 && u.age() < ageMin) || (ageMax > 0 && u.age() > ageMax)) continue;
            if (!matches(call.str("education_limit"), u.get("education"))
                    || !matches(call.str("industry_limit"), u.get("industry"))
                    || !matches(call.str("income_limit"), u.get("annual_income"))) continue;
            double[] at = position(u);
            double km = from == null || at == null ? -1 : km(from, at);
            if (nearest > 0 && (km < 0 || km > nearest)) continue;
            Map<String, Object> m = AccountApi.userModel(u, viewer);
            m.put("distance", km < 0 ? 0 : Math.round(km * 10) / 10.0);
            if (u.get("id_card").isEmpty() && u.get("id_card_front").isEmpty()) m.put("id_card", null);
            out.add(0, m);
        }
        if (nearest > 0) out.sort(Comparator.comparingDouble(m -> ((Number) m.get("distance")).doubleValue()));
        return out;
    }

    private static boolean matches(String limit, String value) {
        return limit.trim().isEmpty() || limit.trim().equals(value);
    }

    /** A user's saved position {longitude, latitude}, or null when unknown. */
    static double[] position(User u) {
        try {
            double lng = Double.parseDouble(u.get("longitude")), lat = Double.parseDouble(u.get("latitude"));
            return lng == 0 && lat == 0 ? null : new double[]{lng, lat};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km between two {longitude, latitude} points. */
    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static Object follow(Call call) throws Backend.Fail {
        User u = call.user();
        User other = Store.user(call.integer("user_id", 0));
        if (other.id == u.id) throw new Backend.Fail("不能关注自己");
        call.message = Store.toggleFollow(u.id, other.id) ? "关注成功" : "已取消关注";
        return null;
    }

    private static Object followList(Call call) throws Backend.Fail {
        User owner = call.has("user_id") ? Store.user(call.integer("user_id", 0)) : call.user();
        int page = Math.max(1, call.integer("page", 1)), size = Math.max(1, call.integer("size", 20));
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : Store.followList(owner.id, call.integer("type", 1))) {
            Map<String, Object> m = u.brief();
            m.put("is_friend", Store.follows(owner.id, u.id) && Store.follows(u.id, owner.id) ? 1 : 0);
            list.add(m);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("total", list.size());
        r.put("list", list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size)));
        return r;
    }

    private static Object noticeStatistics(Call call) throws Backend.Fail {
        User u = call.user();
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (Store.class) {
            for (Map.Entry<Integer, String> type : NOTICE_TYPES.entrySet()) {
                Map<String, Object> latest = null;
                int unread = 0;
                for (Map<String, Object> n : Store.NOTICES) {
                    if (!n.get("receiver_user_id").equals(u.id) || !n.get("type").equals(type.getKey())) continue;
                    latest = n;
                    unread += (Integer) n.get("new_notice");
                }
                if (latest == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("type", type.getKey());
                m.put("title", type.getValue());
                m.put("content", latest.get("content"));
                m.put("new_notice", unread);
                m.put("createtime", latest.get("createtime"));
                out.add(m);
            }
        }
        return out;
    }

    /** The caller's notices of one type, newest first; reading them marks them read. */
    private static Object noticeList(Call call) throws Backend.Fail {
        User u = call.user();
        int type = call.integer("type", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (Store.class) {
            for (Map<String, Object> n : Store.NOTICES) {
                if (!n.get("receiver_user_id").equals(u.id) || !n.get("type").equals(type)) continue;
                list.add(0, new LinkedHashMap<>(n));
                n.put("new_notice", 0);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("total", list.size());
        r.put("list", list);
        return r;
    }

    private static Object report(Call call) throws Backend.Fail {
        User u = call.user();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("user_id", u.id);
        r.put("party_id", call.integer("party_id", 0));
        r.put("reported_user_id", call.integer("reported_user_id", 0));
        r.put("real_name", call.need("real_name", "请输入真实姓名"));
        r.put("telephone", call.need("telephone", "请输入联系电话"));
        int reason = call.integer("reason", 0);
        boolean known = false;
        for (com.google.gson.JsonElement e : Data.section("base").getAsJsonArray("reason_type")) {
            known |= e.getAsJsonObject().get("id").getAsInt() == reason;
        }
        if (!known) throw new Backend.Fail("请选择举报原因");
        r.put("reason", reason);
        r.put("description", call.need("description", "请输入举报描述"));
        r.put("image", call.str("image"));
        if (call.integer("reported_user_id", 0) > 0) Store.user(call.integer("reported_user_id", 0));
        r.put("createtime", System.currentTimeMillis() / 1000);
        synchronized (Store.class) {
            REPORTS.add(r);
        }
        call.message = "举报提交成功";
        return null;
    }
}
