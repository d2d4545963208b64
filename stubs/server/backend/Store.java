// Part of the backend stand-in (see Backend.java): the in-memory state that several areas share.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class Store {
    static final Map<Integer, User> USERS = new LinkedHashMap<>();
    /** SMS codes by "type:phone"; the stand-in for the SMS gateway prints each to the log. */
    static final Map<String, String> SMS = new LinkedHashMap<>();
    /** "follower>followed" pairs. */
    static final Set<String> FOLLOWS = new LinkedHashSet<>();
    /** Notices: id, receiver_user_id, type, title, content, action_url, createtime (s), new_notice. */
    static final List<Map<String, Object>> NOTICES = new ArrayList<>();
    /** Coin records (GoldRecord): id, user_id, log_type, description, change_amount, change_direction, after, createtime. */
    static final List<Map<String, Object>> MONEY_LOGS = new ArrayList<>();
    /** Voice-signature likes, oldest first: user_id (who liked), to_user_id (whose voice), createtime (ms). */
    public static final List<Map<String, Object>> VOICE_LIKES = new ArrayList<>();
    static final AtomicInteger IDS = new AtomicInteger(1000);

    public static synchronized User newUser(String phone, String password) {
        User u = new User(IDS.incrementAndGet(), phone, password);
        USERS.put(u.id, u);
        return u;
    }

    /** The code last "sent" to the phone for that SMS type, as its owner reads it; null when none. */
    public static synchronized String sms(int type, String phone) {
        return SMS.get(type + ":" + phone);
    }

    public static synchronized User byPhone(String phone) {
        for (User u : USERS.values()) if (!u.deleted && u.phone.equals(phone)) return u;
        return null;
    }

    public static synchronized User byToken(String token) {
        for (User u : USERS.values()) if (!u.deleted && token.equals(u.token)) return u;
        return null;
    }

    /** A live user by id, or status 0. */
    public static synchronized User user(int id) throws Backend.Fail {
        User u = USERS.get(id);
        if (u == null || u.deleted) throw new Backend.Fail("用户不存在");
        return u;
    }

    public static synchronized Collection<User> users() {
        return USERS.values().stream().filter(u -> !u.deleted).collect(Collectors.toList());
    }

    public static synchronized String login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    public static synchronized boolean follows(int a, int b) {
        return FOLLOWS.contains(a + ">" + b);
    }

    /** Toggles a follow; true when a now follows b. */
    public static synchronized boolean toggleFollow(int a, int b) {
        if (FOLLOWS.remove(a + ">" + b)) return false;
        FOLLOWS.add(a + ">" + b);
        return true;
    }

    public static synchronized boolean likesVoice(int a, int b) {
        for (Map<String, Object> l : VOICE_LIKES) if (l.get("user_id").equals(a) && l.get("to_user_id").equals(b)) return true;
        return false;
    }

    /** Toggles a's like of b's voice signature; true when a now likes it. */
    public static synchronized boolean toggleVoiceLike(int a, int b) {
        if (VOICE_LIKES.removeIf(l -> l.get("user_id").equals(a) && l.get("to_user_id").equals(b))) return false;
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("user_id", a);
        l.put("to_user_id", b);
        l.put("createtime", System.currentTimeMillis());
        VOICE_LIKES.add(l);
        return true;
    }

    /** type 1 friends (mutual), 2 those a follows, 3 a's followers. */
    public static synchronized List<User> followList(int a, int type) {
        List<User> out = new ArrayList<>();
        for (User u : users()) {
            if (u.id == a) continue;
            boolean out1 = follows(a, u.id), in = follows(u.id, a);
            if ((type == 1 && out1 && in) || (type == 2 && out1) || (type == 3 && in)) out.add(u);
        }
        return out;
    }

    public static synchronized Map<String, Object> notify(int userId, int type, String title, String content, String actionUrl) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", IDS.incrementAndGet());
        n.put("receiver_user_id", userId);
        n.put("type", type);
        n.put("title", title);
        n.put("content", content);
        n.put("action_url", actionUrl == null ? "" : actionUrl);
        n.put("extend_json", "");
        n.put("createtime", System.currentTimeMillis() / 1000);
        n.put("new_notice", 1);
        n.put("status", 0);
        NOTICES.add(n);
        return n;
    }

    /**
     * Changes a balance by delta coins (negative spends) and keeps the record.
     * logType: 1 recharge, 2 spend, 3 refund, 4 reward, 5 penalty. Status 0 when the balance is short.
     */
    public static synchronized Map<String, Object> changeMoney(User u, int delta, int logType, String description) throws Backend.Fail {
        if (u.money + delta < 0) throw new Backend.Fail("金币不足");
        u.money += delta;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", IDS.incrementAndGet());
        r.put("user_id", u.id);
        r.put("log_type", logType);
        r.put("description", description);
        r.put("change_amount", Math.abs(delta));
        r.put("change_direction", delta >= 0 ? 1 : 2);
        r.put("after", u.money);
        r.put("createtime", System.currentTimeMillis() / 1000);
        MONEY_LOGS.add(r);
        return r;
    }
}
