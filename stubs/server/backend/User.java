// Part of the backend stand-in (see Backend.java): one account and its profile.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class User {
    public final int id;
    public String phone;
    public String password;
    public String token;
    public boolean deleted;
    /** Whole-number coin balance; change it only through Store.changeMoney, which keeps the record. */
    public int money;
    public final long createTime = System.currentTimeMillis();
    /** What api/user/save stores: any keys the screens send (nickname, avatar, sex, tags, …). */
    public final Map<String, Object> profile = new LinkedHashMap<>();

    User(int id, String phone, String password) {
        this.id = id;
        this.phone = phone;
        this.password = password;
    }

    /** A profile value as text, "" when unset. */
    public String get(String key) {
        Object v = profile.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    public int getInt(String key, int def) {
        try {
            return profile.get(key) == null ? def : (int) Double.parseDouble(get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String nickname() {
        return get("nickname").isEmpty() ? "用户" + id : get("nickname");
    }

    /** Age in whole years from the "yyyy-M-d" birthday, 0 when unknown. */
    public int age() {
        String[] p = get("birthday").split("-");
        if (p.length < 3) return 0;
        try {
            java.time.LocalDate birth = java.time.LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
            return java.time.Period.between(birth, java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The short form other users see in lists (FollowerModel-like). */
    public Map<String, Object> brief() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("user_id", id);
        m.put("nickname", nickname());
        m.put("avatar", get("avatar"));
        m.put("sex", getInt("sex", 0));
        m.put("age", String.valueOf(age()));
        m.put("signature", get("signature"));
        return m;
    }
}
