// Part of the backend stand-in (see Backend.java): the routes of one area.
// Parties: the home feed (api/info/partList), publish (group or two-person invitation), detail,
// apply, answer an invitation, review applicants, cancel, sign in, confirm the end, share, my parties.
// Deposits make orders that stay unpaid: a party whose host owes one stays unpublished, an
// application or acceptance that owes one waits.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PartyApi {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final List<Party> PARTIES = new ArrayList<>();

    /** One applicant or invitee of a party. */
    public static class Member {
        public final int userId;
        /** 0 applied but the deposit is unpaid, 1 pending or invited, 2 approved or accepted, 3 rejected. */
        public int verifyStatus;
        public String telephone = "", wechat = "", qq = "";
        public long joinTime = now();
        /** Seconds; 0 until signed in. */
        public long attendTime;
        public double latitude, longitude;
        Member(int userId) {
            this.userId = userId;
        }
    }

    public static class Party {
        public int id, hostId;
        public String title, description, budget, address, detailedAddress;
        public LocalDateTime signupTime, startTime, endTime, createTime = LocalDateTime.now();
        public List<String> images = new ArrayList<>(), tags = new ArrayList<>();
        public int genderLimit, ageMin, ageMax, maxMembers;
        public String educationLimit, industryLimit, incomeLimit, isCar;
        public int giftId, giftNum, giftCoins;
        public double latitude, longitude;
        public String telephone, wechat, qq;
        public int depositPaid, memberDepositPaid, depositAmount, isOpen, requireTelephone, requireWechat, requireQq, twoPerson;
        public boolean published, cancelled, ended;
        /** The host's sign-in, seconds; 0 until signed in. */
        public long hostAttendTime;
        public final List<Member> members = new ArrayList<>();

        public Member member(int userId) {
            for (Member m : members) if (m.userId == userId) return m;
            return null;
        }

        int approved() {
            return (int) members.stream().filter(m -> m.verifyStatus == 2).count();
        }
    }

    static void register() {
        route("api/info/partList", PartyApi::partList);
        route("api/party/create", PartyApi::create);
        route("api/party/detail", call -> model(party(call, call.optUser()), call.optUser()));
        route("api/party/join", PartyApi::join);
        route("api/party/agreeToInvitation", PartyApi::agree);
        route("api/party/checkUser", PartyApi::checkUser);
        route("api/party/cancel", PartyApi::cancel);
        route("api/party/signIn", PartyApi::signIn);
        route("api/party/confirmActivityEnd", PartyApi::confirmEnd);
        route("api/party/shareParty", PartyApi::share);
        route("api/party/myParty", PartyApi::myParty);
    }

    /** Registers a route that runs under the parties' lock. */
    private static void route(String path, Backend.Route route) {
        Backend.route(path, call -> {
            synchronized (PartyApi.class) {
                return route.handle(call);
            }
        });
    }

    /** A stored party by id, or null. */
    public static synchronized Party party(int id) {
        for (Party p : PARTIES) if (p.id == id) return p;
        return null;
    }

    /** The party of the call's party_id as the viewer may see it, or status 0. */
    private static Party party(Call call, User viewer) throws Backend.Fail {
        Party p = party(call.integer("party_id", 0));
        if (p == null || (!p.published && (viewer == null || viewer.id != p.hostId))) throw new Backend.Fail("派对不存在");
        if (p.cancelled) throw new Backend.Fail("派对已取消");
        return p;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static LocalDateTime time(Call call, String key, String message) throws Backend.Fail {
        String s = call.need(key, message);
        for (String pattern : new String[]{"y-M-d H:m:s", "y-M-d H:m"}) {
            try {
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(pattern));
            } catch (DateTimeParseException ignored) {
            }
        }
        throw new Backend.Fail(message);
    }

    private static JsonObject gift(int id) {
        for (JsonElement e : Data.section("base").getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<String> split(String s, String by) {
        List<String> out = new ArrayList<>();
        for (String part : s.split(by)) if (!part.trim().isEmpty()) out.add(part.trim());
        return out;
    }

    /** A list parameter sent as a JSON array, or as comma-separated text. */
    private static List<String> list(Call call, String key) {
        String s = call.str(key).trim();
        if (!s.startsWith("[")) return split(s, ",");
        List<String> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(s).getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    /** An unpaid deposit order (MoneyApi's orders, type "deposit"): the app_params of the chosen payment method. */
    private static Map<String, Object> deposit(Call call, User u, Party p, String subject) throws Backend.Fail {
        JsonObject item = new JsonObject();
        item.addProperty("id", p.id);
        item.addProperty("price", p.depositAmount);
        return MoneyApi.order(call, u, "deposit", item, 0, subject);
    }

    private static Object create(Call call) throws Backend.Fail {
        User host = call.user();
        Party p = new Party();
        p.title = call.need("title", "请输入派对名称");
        p.description = call.str("description");
        p.budget = call.str("budget");
        p.address = call.str("address");
        p.detailedAddress = call.str("detailed_address");
        p.startTime = time(call, "start_time", "请选择派对开始时间");
        p.endTime = time(call, "end_time", "请选择派对结束时间");
        p.signupTime = call.has("signup_time") ? time(call, "signup_time", "请选择派对报名截止时间") : p.startTime;
        p.images = split(call.str("images"), ",");
        p.tags = split(call.str("tags"), ",");
        p.genderLimit = call.integer("gender_limit", 0);
        p.ageMin = call.integer("age_min", 0);
        p.ageMax = call.integer("age_max", 0);
        p.maxMembers = call.integer("max_members", 0);
        p.educationLimit = call.str("education_limit");
        p.industryLimit = call.str("industry_limit");
        p.incomeLimit = call.str("income_limit");
        p.isCar = call.has("is_car") ? call.str("is_car") : "2";
        p.giftId = call.integer("gift_id", 0);
        p.giftNum = call.integer("gift_num", 0);
        JsonObject gift = gift(p.giftId);
        if (p.giftId != 0 && gift == null) throw new Backend.Fail("礼物不存在");
        if (gift != null && p.giftNum <= 0) throw new Backend.Fail("请输入赠送礼物数量");
        p.giftCoins = gift == null ? 0 : p.giftNum * gift.get("coin_price").getAsInt();
        if (p.giftCoins > host.money) throw new Backend.Fail("金币不足");
        p.latitude = call.dbl("latitude", 0);
        p.longitude = call.dbl("longitude", 0);
        p.telephone = call.str("telephone");
        p.wechat = call.str("wechat");
        p.qq = call.str("qq");
        p.depositPaid = call.integer("deposit_paid", 0);
        p.memberDepositPaid = call.integer("member_deposit_paid", 0);
        p.depositAmount = (int) Math.round(call.dbl("deposit_amount", 0));
        p.isOpen = call.integer("is_open", 0);
        p.requireTelephone = call.integer("require_telephone", 0);
        p.requireWechat = call.integer("require_wechat", 0);
        p.requireQq = call.integer("require_qq", 0);
        p.twoPerson = call.integer("is_two_person_party", 0);
        User invitee = null;
        if (p.twoPerson == 1) {
            invitee = Store.user(call.integer("invitee_user_id", 0));
            if (invitee.id == host.id) throw new Backend.Fail("不能邀请自己");
            Member m = new Member(invitee.id);
            m.verifyStatus = 1;
            p.members.add(m);
        }
        p.hostId = host.id;
        p.id = Store.IDS.incrementAndGet();
        PARTIES.add(p);
        Map<String, Object> r = new LinkedHashMap<>();
        if (p.depositPaid == 1) {
            r = deposit(call, host, p, "发起人保证金");
            call.message = "请支付发起人保证金";
        } else {
            publish(p, host, invitee);
            call.message = p.twoPerson == 1 ? "派对邀请成功" : "派对发布成功";
        }
        r.put("party_id", p.id);
        return r;
    }

    /** Publishes the party: the gifts' coins leave the host; an invitee gets the invitation. */
    private static void publish(Party p, User host, User invitee) throws Backend.Fail {
        if (p.giftCoins > 0) Store.changeMoney(host, -p.giftCoins, 2, "发布派对「" + p.title + "」赴约礼物");
        p.published = true;
        if (invitee != null) {
            Store.notify(invitee.id, 10, "派对邀请", host.nickname() + "邀请您参加派对「" + p.title + "」", "party=" + p.id);
        }
    }

    private static Object partList(Call call) {
        String keyword = call.str("keyword").trim();
        int gender = call.integer("gender_limit", 0), ageMin = call.integer("age_min", 0), ageMax = call.integer("age_max", 0);
        String education = call.str("education_limit"), industry = call.str("industry_limit"), income = call.str("income_limit");
        double radius = call.dbl("nearest_distance", 0), lat = call.dbl("latitude", 0), lng = call.dbl("longitude", 0);
        List<Party> found = new ArrayList<>();
        for (Party p : PARTIES) {
            if (!p.published || p.cancelled || p.twoPerson == 1) continue;
            if (!keyword.isEmpty() && !(p.title.contains(keyword) || p.description.contains(keyword)
                    || p.address.contains(keyword) || p.tags.contains(keyword))) continue;
            // a filter leaves in the parties without that limit
            if (gender != 0 && p.genderLimit != 0 && p.genderLimit != gender) continue;
            if ((ageMin != 0 || ageMax != 0) && (p.ageMin != 0 || p.ageMax != 0) && (p.ageMax < ageMin || p.ageMin > ageMax)) continue;
            if (!education.isEmpty() && limited(p.educationLimit) && !education.equals(p.educationLimit)) continue;
            if (!industry.isEmpty() && limited(p.industryLimit) && !industry.equals(p.industryLimit)) continue;
            if (!income.isEmpty() && limited(p.incomeLimit) && !income.equals(p.incomeLimit)) continue;
            if (radius > 0 && km(lat, lng, p) > radius) continue;
            found.add(p);
        }
        found.sort(radius > 0 ? Comparator.comparingDouble(p -> km(lat, lng, p)) : Comparator.comparingInt((Party p) -> -p.id));
        List<Object> out = new ArrayList<>();
        for (Party p : found) out.add(model(p, call.optUser()));
        return out;
    }

    /** Great-circle distance in km (haversine). */
    private static double km(double lat, double lng, Party p) {
        double dLat = Math.toRadians(p.latitude - lat), dLng = Math.toRadians(p.longitude - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The ActivityModel of p as the viewer (null when not logged in) sees it. */
    static Map<String, Object> model(Party p, User viewer) {
        boolean isHost = viewer != null && viewer.id == p.hostId;
        Member mine = viewer == null ? null : p.member(viewer.id);
        boolean insider = isHost || (mine != null && mine.verifyStatus == 2);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("user_id", p.hostId);
        m.put("title", p.title);
        m.put("description", p.description);
        m.put("budget", p.budget);
        m.put("address", p.address);
        m.put("detailed_address", insider ? p.detailedAddress : "");
        m.put("signup_time", TIME.format(p.signupTime));
        m.put("start_time", TIME.format(p.startTime));
        m.put("end_time", TIME.format(p.endTime));
        m.put("createTime", TIME.format(p.createTime));
        m.put("updateTime", TIME.format(p.createTime));
        m.put("images", p.images);
        m.put("tags", p.tags);
        m.put("max_members", p.maxMembers);
        m.put("current_members", p.approved());
        m.put("gender_limit", p.genderLimit);
        m.put("age_min", p.ageMin);
        m.put("age_max", p.ageMax);
        m.put("education_limit", p.educationLimit);
        m.put("industry_limit", p.industryLimit);
        m.put("income_limit", p.incomeLimit);
        m.put("is_car", p.isCar);
        m.put("gift_num", String.valueOf(p.giftNum));
        m.put("giftId", String.valueOf(p.giftId));
        m.put("gift", gift(p.giftId));
        m.put("require_deposit", p.memberDepositPaid);
        m.put("require_telephone", p.requireTelephone);
        m.put("require_wechat", p.requireWechat);
        m.put("require_qq", p.requireQq);
        m.put("is_two_person_party", p.twoPerson);
        m.put("activity_status", p.ended ? 2 : 1);
        m.put("deposit_paid", p.depositPaid);
        m.put("member_deposit_paid", p.memberDepositPaid);
        m.put("deposit_amount", p.depositAmount);
        boolean contacts = isHost || (insider && p.isOpen == 1);
        m.put("telephone", contacts ? p.telephone : "");
        m.put("wechat", contacts ? p.wechat : "");
        m.put("qq", contacts ? p.qq : "");
        m.put("latitude", String.valueOf(p.latitude));
        m.put("longitude", String.valueOf(p.longitude));
        m.put("user", AccountApi.userModel(Store.USERS.get(p.hostId), viewer));
        List<Object> queue = new ArrayList<>(), pending = new ArrayList<>();
        for (Member member : p.members) {
            if (member.verifyStatus == 0) continue;
            Map<String, Object> q = queueUser(member, isHost || member == mine);
            queue.add(q);
            if (member.verifyStatus == 1 && p.twoPerson == 0) pending.add(q);
        }
        m.put("queueUsers", queue);
        m.put("pendingUsers", pending);
        Map<String, Object> status = new LinkedHashMap<>();
        Member invitee = p.twoPerson == 1 ? p.members.get(0) : null;
        status.put("role", isHost ? 1 : mine != null ? 2 : 0);
        status.put("verify_status", isHost ? (invitee != null ? invitee.verifyStatus : 0) : mine != null ? mine.verifyStatus : 0);
        // 2: taking part (the host or approved) in a party that has begun; whether one signed in is each queue user's attend_time.
        boolean taking = isHost || mine != null && mine.verifyStatus == 2;
        status.put("attend_status", taking && !LocalDateTime.now().isBefore(p.startTime) ? 2 : 1);
        status.put("signup_type", 0);
        m.put("user_status", status);
        return m;
    }

    private static Map<String, Object> queueUser(Member member, boolean contacts) {
        User u = Store.USERS.get(member.userId);
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("id", member.userId);
        q.put("user_id", member.userId);
        q.put("join_time", TIME.format(Instant.ofEpochSecond(member.joinTime).atZone(ZoneId.systemDefault())));
        q.put("telephone", contacts ? member.telephone : "");
        q.put("qq", contacts ? member.qq : "");
        q.put("wechat", contacts ? member.wechat : "");
        q.put("verify_status", member.verifyStatus);
        q.put("nickname", u.nickname());
        q.put("avatar", u.get("avatar"));
        q.put("age", u.age());
        q.put("level", u.getInt("level", 0));
        q.put("attend_status", member.attendTime > 0 ? 2 : 1);
        q.put("attend_time", member.attendTime);
        q.put("user", u.brief());
        return q;
    }

    /** The contacts the party asks for, stored on the member; status 0 when one is missing. */
    private static void contacts(Call call, Party p, Member m) throws Backend.Fail {
        if (p.requireTelephone == 1) m.telephone = call.need("telephone", "请输入联系电话");
        if (p.requireWechat == 1) m.wechat = call.need("wechat", "请输入微信号");
        if (p.requireQq == 1) m.qq = call.need("qq", "请输入QQ号");
        if (call.has("telephone")) m.telephone = call.str("telephone");
        if (call.has("wechat")) m.wechat = call.str("wechat");
        if (call.has("qq")) m.qq = call.str("qq");
    }

    /** The party's requirements, checked against the applicant's profile. */
    private static void requirements(Party p, User u) throws Backend.Fail {
        if (p.genderLimit != 0 && u.getInt("sex", 0) != p.genderLimit) throw new Backend.Fail("性别不符合派对要求");
        if ((p.ageMin != 0 || p.ageMax != 0) && (u.age() < p.ageMin || u.age() > p.ageMax)) throw new Backend.Fail("年龄不符合派对要求");
        if (limited(p.educationLimit)) {
            List<String> order = new ArrayList<>();
            Data.section("base").getAsJsonObject("requirements").getAsJsonArray("education")
                    .forEach(e -> order.add(e.getAsJsonObject().get("name").getAsString()));
            if (order.indexOf(u.get("education")) < order.indexOf(p.educationLimit)) throw new Backend.Fail("学历不符合派对要求");
        }
        if (limited(p.industryLimit) && !p.industryLimit.equals(u.get("industry"))) throw new Backend.Fail("行业不符合派对要求");
        if (limited(p.incomeLimit) && !p.incomeLimit.equals(u.get("annual_income"))) throw new Backend.Fail("年收入不符合派对要求");
        boolean car = !u.get("car_brand").isEmpty();
        if (("1".equals(p.isCar) && !car) || ("0".equals(p.isCar) && car)) throw new Backend.Fail("座驾不符合派对要求");
    }

    private static boolean limited(String limit) {
        return !limit.isEmpty() && !limit.equals("不限");
    }

    private static Object join(Call call) throws Backend.Fail {
        User u = call.user();
        Party p = party(call, u);
        if (p.hostId == u.id) throw new Backend.Fail("不能申请自己发起的派对");
        if (p.twoPerson == 1) throw new Backend.Fail("该派对仅限受邀用户参加");
        Member m = p.member(u.id);
        if (m != null && m.verifyStatus != 0) throw new Backend.Fail("您已申请过该派对");
        if (p.ended || !LocalDateTime.now().isBefore(p.startTime)) throw new Backend.Fail("派对已开始，不能申请");
        if (LocalDateTime.now().isAfter(p.signupTime)) throw new Backend.Fail("派对报名已截止");
        requirements(p, u);
        if (p.maxMembers > 0 && p.approved() >= p.maxMembers) throw new Backend.Fail("派对人数已满");
        if (m == null) m = new Member(u.id);
        contacts(call, p, m);
        if (!p.members.contains(m)) p.members.add(m);
        if (p.memberDepositPaid == 1) {
            Map<String, Object> r = deposit(call, u, p, "赴约保证金");
            call.message = "请支付赴约保证金";
            return r;
        }
        m.verifyStatus = 1;
        call.message = "申请成功，请等待发起人审核";
        return null;
    }

    private static Object agree(Call call) throws Backend.Fail {
        User u = call.user();
        Party p = party(call, u);
        Member m = p.member(u.id);
        if (p.twoPerson != 1 || m == null) throw new Backend.Fail("您没有收到该派对的邀请");
        if (m.verifyStatus != 1) throw new Backend.Fail("您已回复过该邀请");
        int answer = call.integer("verify_status", 0);
        if (answer == 3) {
            m.verifyStatus = 3;
            call.message = "已拒绝邀请";
            return null;
        }
        if (answer != 2) throw new Backend.Fail("参数错误");
        if (!LocalDateTime.now().isBefore(p.startTime)) throw new Backend.Fail("派对已开始");
        contacts(call, p, m);
        if (p.memberDepositPaid == 1) {
            Map<String, Object> r = deposit(call, u, p, "赴约保证金");
            call.message = "请支付赴约保证金";
            return r;
        }
        m.verifyStatus = 2;
        call.message = "已接受邀请";
        return null;
    }

    private static Object checkUser(Call call) throws Backend.Fail {
        User u = call.user();
        Party p = party(call, u);
        if (p.hostId != u.id) throw new Backend.Fail("只有发起人可以审核");
        Member m = p.member(call.integer("user_id", 0));
        if (m == null || m.verifyStatus != 1 || p.twoPerson == 1) throw new Backend.Fail("该用户没有待审核的申请");
        int answer = call.integer("verify_status", 0);
        if (answer == 2) {
            if (p.maxMembers > 0 && p.approved() >= p.maxMembers) throw new Backend.Fail("派对人数已满");
            m.verifyStatus = 2;
            Store.notify(m.userId, 11, "赴约通知", "您申请的派对「" + p.title + "」已通过审核", "party=" + p.id);
            call.message = "已同意";
        } else if (answer == 3) {
            m.verifyStatus = 3;
            Store.notify(m.userId, 11, "赴约通知", "您申请的派对「" + p.title + "」未通过审核", "party=" + p.id);
            call.message = "已拒绝";
        } else {
            throw new Backend.Fail("参数错误");
        }
        return null;
    }

    private static Object cancel(Call call) throws Backend.Fail {
        User u = call.user();
        Party p = party(call, u);
        if (p.hostId != u.id) throw new Backend.Fail("只有发起人可以取消派对");
        if (!LocalDateTime.now().isBefore(p.startTime)) throw new Backend.Fail("派对开始后将不能取消");
        p.cancelled = true;
        if (p.published && p.giftCoins > 0) Store.changeMoney(u, p.giftCoins, 3, "取消派对「" + p.title + "」退还赴约礼物");
        call.message = "派对已取消";
        return null;
    }

    private static Object signIn(Call call) throws Backend.Fail {
        User u = call.user();
        Party p = party(call, u);
        Member m = p.member(u.id);
        if (p.hostId != u.id && (m == null || m.verifyStatus != 2)) throw new Backend.Fail("您不是该派对的参与人");
        if (p.ended) throw new Backend.Fail("派对已结束");
        if (LocalDateTime.now().isBefore(p.startTime)) throw new Backend.Fail("派对尚未开始");
        if ((p.hostId == u.id ? p.hostAttendTime : m.attendTime) > 0) throw new Backend.Fail("您已签到");
        if (p.hostId == u.id) {
            p.hostAttendTime = now();
        } else {
            m.attendTime = now();
            m.latitude = call.dbl("latitude", 0);
            m.longitude = call.dbl("longitude", 0);
        }
        call.message = "签到成功";
        return null;
    }

    private static Object confirmEnd(Call call) throws Backend.Fail {
        User u = call.user();
        Party p = party(call, u);
        Member m = p.member(u.id);
        long attended = p.hostId == u.id ? p.hostAttendTime : m != null && m.verifyStatus == 2 ? m.attendTime : 0;
        if (attended == 0) throw new Backend.Fail("请先签到");
        if (p.ended) throw new Backend.Fail("派对已结束");
        if (now() < attended + 86400 && !LocalDateTime.now().isAfter(p.endTime)) throw new Backend.Fail("派对尚未结束");
        p.ended = true;
        JsonObject gift = gift(p.giftId);
        int left = p.giftNum;
        int each = p.twoPerson == 1 ? p.giftNum : Math.max(1, p.giftNum / Math.max(1, p.maxMembers));
        for (Member member : p.members) {
            if (gift == null || member.verifyStatus != 2 || member.attendTime == 0 || left <= 0) continue;
            int n = Math.min(each, left);
            left -= n;
            giveGift(p, Store.USERS.get(member.userId), gift, n);
        }
        call.message = "派对已结束";
        return null;
    }

    /** The host's party gift reaches one participant who came: its coins and a gift record (as api/user/giveGift keeps). */
    private static void giveGift(Party p, User to, JsonObject gift, int num) throws Backend.Fail {
        User host = Store.USERS.get(p.hostId);
        String name = gift.get("name").getAsString();
        Store.changeMoney(to, num * gift.get("coin_price").getAsInt(), 4, "派对「" + p.title + "」赴约礼物" + name + "×" + num);
        MoneyApi.giftRecord(host, to, gift, num);
    }

    private static Object share(Call call) throws Backend.Fail {
        User u = call.user();
        Party p = party(call, u);
        List<String> circles = list(call, "circle_ids"), friends = list(call, "friend_ids");
        if (circles.isEmpty() && friends.isEmpty()) throw new Backend.Fail("请至少选择一个圈子或好友进行分享");
        for (String id : circles) {
            Map<String, Object> host = new LinkedHashMap<>();
            host.put("id", p.hostId);
            host.put("nickname", Store.USERS.get(p.hostId).nickname());
            host.put("avatar", Store.USERS.get(p.hostId).get("avatar"));
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("id", p.id);
            card.put("title", p.title);
            card.put("images", p.images);
            card.put("user", host);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("chat_type", 2);
            row.put("user_id", u.id);
            row.put("title", p.title);
            row.put("party_id", p.id);
            row.put("party", card);
            CircleApi.addMessage(Integer.parseInt(id), row);
        }
        for (String id : friends) {
            Store.notify(Store.user(Integer.parseInt(id)).id, 10, "派对分享",
                    u.nickname() + "向您分享了派对「" + p.title + "」", "party=" + p.id);
        }
        call.message = "分享成功";
        return null;
    }

    private static Object myParty(Call call) throws Backend.Fail {
        User u = call.user();
        List<Object> created = new ArrayList<>(), joined = new ArrayList<>();
        for (int i = PARTIES.size() - 1; i >= 0; i--) {
            Party p = PARTIES.get(i);
            if (!p.published || p.cancelled) continue;
            Member m = p.member(u.id);
            if (p.hostId == u.id) {
                created.add(model(p, u));
            } else if (m != null && m.verifyStatus != 0) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("party", model(p, u));
                item.put("user", AccountApi.userModel(Store.USERS.get(p.hostId), u));
                joined.add(item);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("created", created);
        r.put("joined", joined);
        return r;
    }
}
