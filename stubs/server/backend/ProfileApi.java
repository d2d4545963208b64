// Part of the backend stand-in (see Backend.java): the routes of one area.
// Profiles seen by others and their visits, voice-signature likes, and the rules texts.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileApi {
    /** Profile visits, oldest first: id, user_id (whose profile), visitor_id, time (ms); one per visitor and profile. */
    static final List<Map<String, Object>> VISITS = new ArrayList<>();

    static void register() {
        Backend.route("api/user/otherInfo", call -> {
            User target = Store.user(call.integer("user_id", 0));
            User viewer = call.optUser();
            if (viewer != null && viewer.id != target.id) visit(target, viewer);
            HomeApi.viewed(viewer, target);
            return AccountApi.userModel(target, viewer);
        });
        Backend.route("api/user/visitRecord", call -> {
            User u = call.user();
            List<Map<String, Object>> out = new ArrayList<>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            synchronized (Store.class) {
                for (int i = VISITS.size() - 1; i >= 0; i--) {
                    Map<String, Object> v = VISITS.get(i);
                    if (!v.get("user_id").equals(u.id)) continue;
                    User visitor = Store.USERS.get((Integer) v.get("visitor_id"));
                    if (visitor.deleted) continue;
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("id", v.get("id"));
                    r.put("visitor_id", visitor.id);
                    r.put("visit_time", format.format(new Date((Long) v.get("time"))));
                    r.put("visitor_nickname", visitor.nickname());
                    r.put("visitor_avatar", visitor.get("avatar"));
                    out.add(r);
                }
            }
            return out;
        });
        Backend.route("api/voiceLike/like", call -> {
            User u = call.user();
            User target = Store.user(call.integer("user_id", 0));
            call.message = Store.toggleVoiceLike(u.id, target.id) ? "点赞成功" : "已取消点赞";
            return null;
        });
        Backend.route("api/voiceLike/likeList", call -> {
            User owner = Store.user(call.integer("user_id", 0));
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (Store.class) {
                for (int i = Store.VOICE_LIKES.size() - 1; i >= 0; i--) {
                    Map<String, Object> l = Store.VOICE_LIKES.get(i);
                    if (!l.get("to_user_id").equals(owner.id)) continue;
                    User liker = Store.USERS.get((Integer) l.get("user_id"));
                    if (liker.deleted) continue;
                    Map<String, Object> r = liker.brief();
                    r.remove("id");
                    r.put("user_id", String.valueOf(liker.id));
                    r.put("age", liker.age());
                    r.put("createtime", l.get("createtime"));
                    list.add(r);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("list", list);
            return result;
        });
        Backend.route("api/info/getRules", call -> Data.get("base", "rules"));
    }

    /** Records that viewer opened target's profile now, replacing viewer's earlier visit there. */
    private static void visit(User target, User viewer) {
        synchronized (Store.class) {
            VISITS.removeIf(v -> v.get("user_id").equals(target.id) && v.get("visitor_id").equals(viewer.id));
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", Store.IDS.incrementAndGet());
            v.put("user_id", target.id);
            v.put("visitor_id", viewer.id);
            v.put("time", System.currentTimeMillis());
            VISITS.add(v);
        }
    }
}
