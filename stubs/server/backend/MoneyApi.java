// Part of the backend stand-in (see Backend.java): the routes of one area.
// Coins and rewards: the coin history, recharge plans and orders, member types and orders (orders
// stay unpaid: billing answers unpaid), the gift catalogue, giving gifts and their records, the
// rankings computed from what users did, and the task centre (daily sign-in, tasks, claims).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;

public class MoneyApi {
    /** Orders: id, order_no, user_id, type (recharge, member), item_id, coins, price, payment_method, status (0 unpaid), createtime. */
    public static final List<Map<String, Object>> ORDERS = new ArrayList<>();
    /** Gift records (GiftModel): id, gift_id, gift_name, gift_image, coin_price, gift_num, sender_id, receiver_id, nicknames, createtime. */
    public static final List<Map<String, Object>> GIFTS = new ArrayList<>();
    /** Each user's task centre state. */
    public static final Map<Integer, Tasks> TASKS = new HashMap<>();

    /** One user's sign-in streak and task counters; the day counters reset each day. */
    public static class Tasks {
        /** Days signed in a row, the day within the reward cycle, and the last sign-in (epoch s). */
        public int streak, cycle;
        public long signTime;
        LocalDate day = LocalDate.now();
        final Map<Integer, Integer> doneToday = new HashMap<>();
        final Map<Integer, Integer> unclaimed = new HashMap<>();
        int accumulate, today;
    }

    static void register() {
        Backend.route("api/user/getUserMoneyLogList", call -> {
            User u = call.user();
            int direction = call.integer("direction", 1);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (Store.class) {
                for (Map<String, Object> r : Store.MONEY_LOGS) {
                    if (r.get("user_id").equals(u.id) && r.get("change_direction").equals(direction)) list.add(0, r);
                }
            }
            return Map.of("list", list);
        });
        Backend.route("api/recharge/planList", call -> Data.get("money", "plans"));
        Backend.route("api/recharge/createRecharge", call -> {
            User u = call.user();
            JsonObject plan = find(Data.get("money", "plans"), call.integer("plan_id", 0), "充值套餐不存在");
            int coins = plan.get("recharge_amount").getAsInt() + plan.get("gift_amount").getAsInt();
            return order(call, u, "recharge", plan, coins, "充值" + coins + "神币");
        });
        Backend.route("api/member/getMemberTypeList", call -> Data.get("money", "member_types"));
        Backend.route("api/member/buyMember", call -> {
            User u = call.user();
            JsonObject type = find(Data.get("money", "member_types"), call.integer("member_type_id", 0), "会员类型不存在");
            type.addProperty("price", type.get("discount_price").getAsDouble());
            return order(call, u, "member", type, 0, "会员" + type.get("name").getAsString());
        });
        Backend.route("api/info/getGiftList", call -> Data.section("base").get("gifts"));
        Backend.route("api/user/giveGift", MoneyApi::giveGift);
        Backend.route("api/user/giftRecords", call -> {
            User u = call.user();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("received", received(u.id));
            r.put("sent", records("sender_id", String.valueOf(u.id)));
            return r;
        });
        Backend.route("api/info/getRanking", call -> ranking());
        Backend.route("api/task/center", MoneyApi::center);
        Backend.route("api/task/completeTask", MoneyApi::completeTask);
        Backend.route("api/task/claimRewards", call -> {
            User u = call.user();
            JsonObject task = find(Data.get("money", "tasks"), call.integer("task_id", 0), "任务不存在");
            synchronized (TASKS) {
                Tasks t = tasks(u);
                int amount = t.unclaimed.getOrDefault(task.get("id").getAsInt(), 0);
                if (amount <= 0) throw new Backend.Fail("暂无可领取的奖励");
                reward(u, t, amount, task.get("name").getAsString() + "奖励");
                t.unclaimed.put(task.get("id").getAsInt(), 0);
            }
            call.message = "领取成功";
            return null;
        });
    }

    /** The entry of a catalogue array with that id, or status 0 with the message. */
    private static JsonObject find(JsonElement list, int id, String message) throws Backend.Fail {
        for (JsonElement e : list.getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new Backend.Fail(message);
    }

    /**
     * Creates an unpaid order for the item (its "id" and "price") and answers the payment method's
     * app_params: the WeChat PayReq fields (1) or the Alipay order string (2).
     */
    static Map<String, Object> order(Call call, User u, String type, JsonObject item, int coins, String subject) throws Backend.Fail {
        int method = call.integer("payment_method", 0);
        if (method != 1 && method != 2) throw new Backend.Fail("请选择支付方式");
        long now = System.currentTimeMillis() / 1000;
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.IDS.incrementAndGet();
        String price = String.format("%.2f", item.get("price").getAsDouble());
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", Store.IDS.incrementAndGet());
        o.put("order_no", orderNo);
        o.put("user_id", u.id);
        o.put("type", type);
        o.put("item_id", item.get("id").getAsInt());
        o.put("coins", coins);
        o.put("price", price);
        o.put("payment_method", method);
        o.put("status", 0);
        o.put("createtime", now);
        synchronized (ORDERS) {
            ORDERS.add(o);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        if (method == 1) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("appid", Data.get("money", "wechat_appid").getAsString());
            p.put("partnerid", Data.get("money", "wechat_partnerid").getAsString());
            // The prepay id is made up here from the order number, whereas WeChat Pay issues a
            // prepay id only through its order API, so the WeChat SDK cannot start a real payment
            // with it.
            p.put("prepayid", "wx" + orderNo);
            p.put("package", "Sign=WXPay");
            p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            p.put("timestamp", String.valueOf(now));
            p.put("sign", sign(p.toString()));
            r.put("app_params", p);
        } else {
            String biz = "{\"out_trade_no\":\"" + orderNo + "\",\"total_amount\":\"" + price + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String params = "app_id=" + Data.get("money", "alipay_app_id").getAsString() + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + now + "&version=1.0";
            r.put("app_params", params + "&sign=" + sign(params));
        }
        call.message = "订单已创建";
        return r;
    }

    /**
     * This is only an uppercase hex name-based UUID (MD5-based) of the text, with no key. WeChat
     * Pay expects a keyed MD5 or HMAC-SHA256 over the sorted fields, and Alipay's sign_type=RSA2
     * expects an RSA-SHA256 signature. Either service would refuse these app_params.
     */
    private static String sign(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
    }

    private static Object giveGift(Call call) throws Backend.Fail {
        User u = call.user();
        User to = Store.user(call.integer("to_user_id", 0));
        JsonObject gift = find(Data.section("base").get("gifts"), call.integer("gift_id", 0), "礼物不存在");
        int num = call.integer("gift_num", 0);
        if (num <= 0) throw new Backend.Fail("请输入礼物数量");
        int cost = gift.get("coin_price").getAsInt() * num;
        String name = gift.get("name").getAsString();
        synchronized (Store.class) {
            Store.changeMoney(u, -cost, 2, "赠送礼物" + name + "×" + num);
            Store.changeMoney(to, cost, 4, "收到礼物" + name + "×" + num);
        }
        giftRecord(u, to, gift, num);
        call.message = "赠送成功";
        return null;
    }

    /** Keeps the record of num gifts from one user to another (the coins are moved by the caller). */
    static void giftRecord(User from, User to, JsonObject gift, int num) {
        String name = gift.get("name").getAsString();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", Store.IDS.incrementAndGet());
        r.put("gift_id", gift.get("id").getAsInt());
        r.put("gift_name", name);
        r.put("gift_image", gift.get("image").getAsString());
        r.put("name", name);
        r.put("image", gift.get("image").getAsString());
        r.put("coin_price", gift.get("coin_price").getAsDouble());
        r.put("gift_num", num);
        r.put("num", num);
        r.put("user_id", to.id);
        r.put("sender_id", String.valueOf(from.id));
        r.put("receiver_id", String.valueOf(to.id));
        r.put("sender_nickname", from.nickname());
        r.put("receiver_nickname", to.nickname());
        r.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        synchronized (GIFTS) {
            GIFTS.add(r);
        }
    }

    /** The gifts a user received, newest first (GiftModel maps). */
    public static List<Map<String, Object>> received(int userId) {
        return records("receiver_id", String.valueOf(userId));
    }

    private static List<Map<String, Object>> records(String key, String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (GIFTS) {
            for (Map<String, Object> g : GIFTS) if (g.get(key).equals(userId)) list.add(0, g);
        }
        return list;
    }

    // ---- rankings ----

    private static Map<String, Object> ranking() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("social_master", board(u -> parties(u, false)));
        r.put("wealthy", board(u -> {
            int sum = 0;
            synchronized (ORDERS) {
                for (Map<String, Object> o : ORDERS) {
                    if (o.get("user_id").equals(u.id) && o.get("type").equals("recharge") && o.get("status").equals(1)) sum += (int) o.get("coins");
                }
            }
            return sum;
        }));
        r.put("charm", board(u -> received(u.id).size()));
        r.put("male_god", board(u -> u.getInt("sex", 0) == 1 ? Store.followList(u.id, 3).size() + voiceLikes(u) : 0));
        r.put("female_god", board(u -> u.getInt("sex", 0) == 2 ? Store.followList(u.id, 3).size() + voiceLikes(u) : 0));
        r.put("voice", board(MoneyApi::voiceLikes));
        r.put("host_star", board(u -> parties(u, true)));
        return r;
    }

    /** How many times others liked u's voice signature. */
    private static int voiceLikes(User u) {
        synchronized (Store.class) {
            return (int) Store.VOICE_LIKES.stream().filter(l -> l.get("to_user_id").equals(u.id)).count();
        }
    }

    /**
     * Of the parties not cancelled: the number u published or joined (approved), or with coins the
     * coins of the gifts u gave as the host of published parties.
     */
    private static int parties(User u, boolean coins) {
        int n = 0;
        synchronized (PartyApi.class) {
            for (PartyApi.Party p : PartyApi.PARTIES) {
                if (p.cancelled) continue;
                if (p.hostId == u.id && p.published) n += coins ? p.giftCoins : 1;
                PartyApi.Member m = p.member(u.id);
                if (!coins && p.hostId != u.id && m != null && m.verifyStatus == 2) n++;
            }
        }
        return n;
    }

    /** The users with a positive amount, highest first (RankItem maps), at most 50. */
    private static List<Map<String, Object>> board(ToIntFunction<User> amount) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : Store.users()) {
            int a = amount.applyAsInt(u);
            if (a <= 0) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u.id);
            m.put("vip", u.getInt("is_vip", 0));
            m.put("nickname", u.nickname());
            m.put("city", u.get("location"));
            m.put("sex", u.getInt("sex", 0) == 1 ? "male" : "female");
            m.put("age", String.valueOf(u.age()));
            m.put("annual_income", u.get("annual_income"));
            m.put("avatar", u.get("avatar"));
            m.put("house", u.get("house_status"));
            m.put("car", u.get("car_status"));
            m.put("amount", a);
            list.add(m);
        }
        list.sort(Comparator.comparing(m -> -(int) m.get("amount")));
        if (list.size() > 50) list = new ArrayList<>(list.subList(0, 50));
        for (int i = 0; i < list.size(); i++) list.get(i).put("rank", i + 1);
        return list;
    }

    // ---- task centre ----

    /** The user's task state, its day counters reset when the day changed. Call holding TASKS. */
    private static Tasks tasks(User u) {
        Tasks t = TASKS.computeIfAbsent(u.id, k -> new Tasks());
        if (!t.day.equals(LocalDate.now())) {
            t.day = LocalDate.now();
            t.doneToday.clear();
            t.today = 0;
        }
        return t;
    }

    private static LocalDate day(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static void reward(User u, Tasks t, int amount, String description) throws Backend.Fail {
        Store.changeMoney(u, amount, 4, description);
        t.accumulate += amount;
        t.today += amount;
    }

    private static Object center(Call call) throws Backend.Fail {
        User u = call.user();
        JsonObject sign = Data.get("money", "sign_task").getAsJsonObject();
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (TASKS) {
            Tasks t = tasks(u);
            // A streak holds while the last sign-in was today or yesterday.
            boolean alive = t.signTime > 0 && !day(t.signTime).isBefore(LocalDate.now().minusDays(1));
            Map<String, Object> last = new LinkedHashMap<>();
            last.put("user_id", u.id);
            last.put("task_id", sign.get("id").getAsInt());
            last.put("success_time", t.signTime);
            last.put("times_completed", alive ? t.streak : 0);
            last.put("cycle_times", alive ? t.cycle : 0);
            JsonArray list = Data.get("money", "tasks").getAsJsonArray();
            for (JsonElement e : list) {
                int id = e.getAsJsonObject().get("id").getAsInt();
                e.getAsJsonObject().addProperty("today_complete_times", t.doneToday.getOrDefault(id, 0));
                e.getAsJsonObject().addProperty("unclaimed", t.unclaimed.getOrDefault(id, 0));
            }
            r.put("sign_task", sign);
            if (t.signTime > 0) r.put("last_sign_record", last); // none before the first sign-in
            r.put("task_list", list);
            r.put("accumulate_money", t.accumulate);
            r.put("today_money", t.today);
        }
        return r;
    }

    private static Object completeTask(Call call) throws Backend.Fail {
        User u = call.user();
        int id = call.integer("task_id", 0);
        JsonObject sign = Data.get("money", "sign_task").getAsJsonObject();
        synchronized (TASKS) {
            Tasks t = tasks(u);
            if (id == sign.get("id").getAsInt()) {
                LocalDate last = t.signTime == 0 ? null : day(t.signTime);
                if (LocalDate.now().equals(last)) throw new Backend.Fail("今日已签到");
                t.streak = LocalDate.now().minusDays(1).equals(last) ? t.streak + 1 : 1;
                JsonArray rewards = sign.getAsJsonArray("reward_value_json");
                t.cycle = (t.streak - 1) % rewards.size() + 1;
                t.signTime = System.currentTimeMillis() / 1000;
                for (JsonElement e : rewards) {
                    if (e.getAsJsonObject().get("times").getAsInt() == t.cycle) {
                        reward(u, t, e.getAsJsonObject().get("reward_value").getAsInt(), "签到奖励");
                    }
                }
                call.message = "签到成功";
                return null;
            }
            JsonObject task = find(Data.get("money", "tasks"), id, "任务不存在");
            // Invitations complete when the invited friend registers, not on request.
            if (task.get("task_type").getAsInt() != 3) throw new Backend.Fail("好友注册后自动完成");
            int max = task.get("day_max_times").getAsInt();
            int done = t.doneToday.getOrDefault(id, 0);
            if (max != 0 && done >= max) throw new Backend.Fail("今日次数已用完");
            t.doneToday.put(id, done + 1);
            t.unclaimed.merge(id, task.get("reward_value").getAsInt(), Integer::sum);
        }
        call.message = "任务完成";
        return null;
    }
}
