// Part of the backend stand-in (see Backend.java): the routes of one area.
// Circles: the lists (official, by tag, nearby, mine), detail, join, quit, dismiss, create and edit,
// the join audit, invites, and the circle's message feed (addMessage, also for shared parties).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CircleApi {
    /** One circle; members and pending hold user ids in join order (the owner first). */
    static class Circle {
        int id;
        /** 0 for an official circle: it has no owner. */
        int ownerId;
        /** "official" or "user", the values circleList is asked for. */
        String type;
        String name, description, avatar, tag;
        /** The owner's switch: 1 joining waits for the owner's audit, 0 joins at once. */
        int permission;
        int isRecommend, weigh;
        double latitude, longitude;
        final List<Integer> members = new ArrayList<>();
        final List<Integer> pending = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    static final Map<Integer, Circle> CIRCLES = new LinkedHashMap<>();

    static void register() {
        for (JsonElement e : Data.section("circles").getAsJsonArray("official")) {
            Circle c = new Circle();
            c.id = Store.IDS.incrementAndGet();
            c.type = "official";
            c.name = e.getAsJsonObject().get("name").getAsString();
            c.description = e.getAsJsonObject().get("description").getAsString();
            c.avatar = e.getAsJsonObject().get("avatar").getAsString();
            c.tag = e.getAsJsonObject().get("tag").getAsString();
            c.isRecommend = e.getAsJsonObject().get("is_recommend").getAsInt();
            c.weigh = e.getAsJsonObject().get("weigh").getAsInt();
            c.latitude = e.getAsJsonObject().get("latitude").getAsDouble();
            c.longitude = e.getAsJsonObject().get("longitude").getAsDouble();
            CIRCLES.put(c.id, c);
        }
        route("api/info/circleList", CircleApi::list);
        route("api/circle/myCircle", call -> {
            User me = call.user();
            List<Object> created = new ArrayList<>(), joined = new ArrayList<>();
            for (Circle c : CIRCLES.values()) {
                if (c.ownerId == me.id) created.add(model(c, me));
                else if (c.members.contains(me.id)) joined.add(model(c, me));
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("created", created);
            r.put("joined", joined);
            return r;
        });
        route("api/circle/detail", call -> model(circle(call.integer("circle_id", 0)), call.optUser()));
        route("api/circle/join", call -> {
            User me = call.user();
            Circle c = circle(call.integer("circle_id", 0));
            if (c.members.contains(me.id)) throw new Backend.Fail("您已是圈子成员");
            if (c.pending.contains(me.id)) throw new Backend.Fail("您已申请加入，请等待圈主审核");
            if (c.permission == 1) {
                c.pending.add(me.id);
                call.message = "申请已提交，请等待圈主审核";
            } else {
                addMember(c, me);
                call.message = "加入成功";
            }
            return null;
        });
        route("api/circle/quit", call -> {
            User me = call.user();
            Circle c = circle(call.integer("circle_id", 0));
            if (c.ownerId == me.id) throw new Backend.Fail("圈主不能退出圈子");
            if (!c.members.remove((Integer) me.id) && !c.pending.remove((Integer) me.id)) {
                throw new Backend.Fail("您不是圈子成员");
            }
            call.message = "已退出圈子";
            return null;
        });
        route("api/circle/dismiss", call -> {
            CIRCLES.remove(owned(call, call.integer("circle_id", 0)).id);
            call.message = "圈子已解散";
            return null;
        });
        route("api/circle/create", call -> {
            User me = call.user();
            Circle c = new Circle();
            c.id = Store.IDS.incrementAndGet();
            c.ownerId = me.id;
            c.type = "user";
            fill(c, call);
            c.members.add(me.id);
            CIRCLES.put(c.id, c);
            call.message = "圈子创建成功";
            return null;
        });
        route("api/circle/updateCircle", call -> {
            Circle c = owned(call, call.integer("id", 0));
            fill(c, call);
            if (call.has("permission")) c.permission = call.integer("permission", 0);
            call.message = "圈子信息更新成功";
            return null;
        });
        route("api/circle/checkUser", call -> {
            Circle c = owned(call, call.integer("circle_id", 0));
            int userId = call.integer("user_id", 0);
            if (!c.pending.remove((Integer) userId)) throw new Backend.Fail("该用户没有待审核的申请");
            if (call.integer("verify_status", 0) == 2) {
                addMember(c, Store.user(userId));
                call.message = "已同意加入";
            } else {
                call.message = "已拒绝加入";
            }
            return null;
        });
        route("api/circle/share", call -> {
            User me = call.user();
            Circle c = owned(call, call.integer("circle_id", 0));
            List<String> ids = new ArrayList<>();
            String raw = call.str("friend_ids");
            if (raw.startsWith("[")) {
                JsonParser.parseString(raw).getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
            } else if (!raw.isEmpty()) {
                ids.addAll(List.of(raw.split(",")));
            }
            if (ids.isEmpty()) throw new Backend.Fail("请选择要邀请的好友");
            for (String id : ids) {
                Store.notify(Store.user(Integer.parseInt(id.trim())).id, 20, "圈子邀请",
                        me.nickname() + "邀请你加入圈子「" + c.name + "」", "circle=" + c.id);
            }
            call.message = "邀请已发送";
            return null;
        });
    }

    /**
     * Adds a row to a circle's message feed (the detail's last_message, which CircleJoinListActivity
     * lists; mine on the right). Row: chat_type int (1 text, 2 party card), user_id int (the sender),
     * title String (the text; for a card the party's title), party_id int and, for a card, party
     * (a map: id, title, images [String] or comma-joined, user {id, nickname, avatar}; other keys are
     * dropped, so the CircleModel the screens pass on stays serializable). id, circle_id and
     * createtime (seconds) are filled in. Party cards also make the circle's recent
     * parties (the detail's recent_activities). An unknown circle id is ignored.
     */
    @SuppressWarnings("unchecked")
    public static void addMessage(int circleId, Map<String, Object> row) {
        synchronized (CIRCLES) {
            Circle c = CIRCLES.get(circleId);
            if (c == null) return;
            Map<String, Object> m = new LinkedHashMap<>(row);
            m.put("id", Store.IDS.incrementAndGet());
            m.put("circle_id", circleId);
            m.putIfAbsent("title", "");
            m.putIfAbsent("createtime", System.currentTimeMillis() / 1000);
            if (row.get("party") instanceof Map) {
                Map<String, Object> p = (Map<String, Object>) row.get("party");
                Map<String, Object> party = new LinkedHashMap<>();
                party.put("id", p.get("id"));
                party.put("title", p.get("title") == null ? "" : p.get("title"));
                List<Object> images = new ArrayList<>();
                Object given = p.get("images") == null ? "" : p.get("images");
                for (Object i : given instanceof List ? (List<Object>) given : List.of((Object[]) given.toString().split(","))) {
                    if (i != null && !i.toString().trim().isEmpty()) images.add(i.toString().trim());
                }
                party.put("images", images);
                if (p.get("user") instanceof Map) {
                    Map<String, Object> u = (Map<String, Object>) p.get("user");
                    Map<String, Object> user = new LinkedHashMap<>();
                    user.put("id", u.get("id"));
                    user.put("nickname", u.get("nickname"));
                    user.put("avatar", u.get("avatar"));
                    party.put("user", user);
                }
                m.put("party", party);
                m.putIfAbsent("party_id", p.get("id"));
            }
            c.messages.add(m);
        }
    }

    /** Registers a route that runs under the circles' lock. */
    private static void route(String path, Backend.Route route) {
        Backend.route(path, call -> {
            synchronized (CIRCLES) {
                return route.handle(call);
            }
        });
    }

    private static Object list(Call call) {
        User viewer = call.optUser();
        String type = call.str("type"), tag = call.str("tag");
        double lat = call.dbl("latitude", 0), lng = call.dbl("longitude", 0);
        List<Circle> found = new ArrayList<>();
        for (Circle c : CIRCLES.values()) {
            if ((type.isEmpty() || type.equals(c.type)) && (tag.isEmpty() || tag.equals(c.tag))) found.add(c);
        }
        Comparator<Circle> order = Comparator.comparingInt((Circle c) -> -c.weigh).thenComparingInt(c -> -c.id);
        if (call.str("is_recommend").equals("1")) order = Comparator.comparingInt((Circle c) -> -c.isRecommend).thenComparing(order);
        if (call.str("nearest_distance").equals("1")) order = Comparator.comparingDouble(c -> distance(lat, lng, c.latitude, c.longitude));
        found.sort(order);
        List<Object> out = new ArrayList<>();
        for (Circle c : found) out.add(model(c, viewer));
        return out;
    }

    /** Kilometres between two points. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Circle circle(int id) throws Backend.Fail {
        Circle c = CIRCLES.get(id);
        if (c == null) throw new Backend.Fail("圈子不存在");
        return c;
    }

    /** The circle of the id when the caller owns it, or status 0. */
    private static Circle owned(Call call, int id) throws Backend.Fail {
        User me = call.user();
        Circle c = circle(id);
        if (c.ownerId != me.id) throw new Backend.Fail("只有圈主可以操作");
        return c;
    }

    /** The form of CreateCircleActivity; the client's own toasts for blank fields. */
    private static void fill(Circle c, Call call) throws Backend.Fail {
        c.avatar = call.need("avatar", "圈子头像不能为空");
        c.name = call.need("name", "圈子名称不能为空");
        c.description = call.need("description", "圈子描述不能为空");
        c.tag = call.need("tag", "圈子标签不能为空");
        c.latitude = call.dbl("latitude", 0);
        c.longitude = call.dbl("longitude", 0);
    }

    private static void addMember(Circle c, User u) {
        c.members.add(u.id);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("chat_type", 1);
        row.put("user_id", u.id);
        row.put("title", u.nickname() + "加入了圈子");
        addMessage(c.id, row);
    }

    /** CircleModel as the viewer (null: not logged in) sees it. */
    private static Map<String, Object> model(Circle c, User viewer) {
        int me = viewer == null ? 0 : viewer.id;
        boolean joined = c.members.contains(me);
        List<Object> members = new ArrayList<>(), pending = new ArrayList<>(), parties = new ArrayList<>();
        for (int id : c.members) {
            User u = Store.USERS.get(id);
            if (u != null && !u.deleted) members.add(member(c, u, false));
        }
        for (int id : c.pending) {
            User u = Store.USERS.get(id);
            if (u != null && !u.deleted && c.ownerId == me) pending.add(member(c, u, true));
        }
        for (int i = c.messages.size() - 1; i >= 0 && parties.size() < 10; i--) {
            Object party = c.messages.get(i).get("party");
            if (party != null && !parties.contains(party)) parties.add(party);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("user_id", c.ownerId);
        m.put("name", c.name);
        m.put("description", c.description);
        m.put("avatar", c.avatar);
        m.put("type", c.type);
        m.put("tag", c.tag);
        m.put("is_recommend", c.isRecommend);
        m.put("weigh", c.weigh);
        m.put("activity_status", "1");
        m.put("verify_status", "1");
        m.put("member_count", members.size());
        m.put("members", members);
        m.put("pending_members", pending);
        m.put("recent_activities", parties);
        m.put("last_message", new ArrayList<>(c.messages.subList(Math.max(0, c.messages.size() - 50), c.messages.size())));
        m.put("is_joined", joined);
        m.put("user_role", c.ownerId == me && me != 0 ? 1 : joined || c.pending.contains(me) ? 2 : 0);
        m.put("permission", c.permission);
        m.put("latitude", c.latitude);
        m.put("longitude", c.longitude);
        return m;
    }

    /** A Member row. */
    private static Map<String, Object> member(Circle c, User u, boolean pending) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("circle_id", c.id);
        m.put("user_id", u.id);
        m.put("nickname", u.nickname());
        m.put("avatar", u.get("avatar"));
        m.put("role", u.id == c.ownerId ? "1" : "2");
        m.put("verify_status", pending ? "0" : "1");
        m.put("sex", u.getInt("sex", 0));
        m.put("age", String.valueOf(u.age()));
        m.put("signature", u.get("signature"));
        m.put("user", u.brief());
        return m;
    }
}
