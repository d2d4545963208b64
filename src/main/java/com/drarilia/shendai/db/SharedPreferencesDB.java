/*
 * Wraps one private SharedPreferences file that holds login data (phone, token, user id), ad codes
 * and power, a first-run flag, search history, and a teenager-mode switch and password.
 * getInstance builds one shared instance from the application context. Each setter writes one key
 * and commits synchronously. Each getter returns a default when its key is absent.
 */
package com.drarilia.shendai.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class SharedPreferencesDB {

    /**
     * Stays null if the package context cannot be created, after which every getter and setter
     * throws NullPointerException.
     */
    private SharedPreferences prefs = null;

    private Context context;

    private static SharedPreferencesDB sharedPreferencesDB;

    /**
     * The constructor is public, so instances besides the shared one can exist; they all open the
     * same file name.
     */
    public SharedPreferencesDB(Context context){
        this.context       = context;
        try {
            // Builds a context for the app's own package and opens the file through it;
            // NameNotFoundException is only logged.
            Context mContext = context.createPackageContext(context.getPackageName(),
                    Context.CONTEXT_IGNORE_SECURITY);
            prefs = mContext.getSharedPreferences("shendai_user.prefs", Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized so concurrent first calls create only one instance; only the first caller's
     * context is used, and storing its application context keeps no Activity alive.
     */
    public static synchronized SharedPreferencesDB getInstance(Context context){

        if(sharedPreferencesDB == null){
            sharedPreferencesDB = new SharedPreferencesDB(context.getApplicationContext());
        }
        return sharedPreferencesDB;
    }

    public String getHistorySearch() {
        return prefs.getString("key_search_history_keyword", "");
    }

    public void setHistorySearch(String historySearch) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_search_history_keyword", historySearch);
        // commit writes on the calling thread and returns a success flag that is discarded here,
        // as in every setter below.
        editor.commit();
    }

    public String getPhone() {
        return prefs.getString("phone", "");
    }
    public void setPhone(String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phone", phone);
        editor.commit();
    }

    public String getToken() {
        return prefs.getString("token", "");
    }
    public void setToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public boolean isFirst(){
        // Defaults to true, so a fresh install reads as a first run until setFirst(false) is
        // called.
        return prefs.getBoolean("isFirst", true);
    }
    public void setFirst(boolean isFirst){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    public String getUserId() {
        return prefs.getString("userId", "");
    }
    public void setUserId(String userId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userId", userId);
        editor.commit();
    }
    public String getPaymentType() {
        return prefs.getString("payment_type", "");
    }
    public void setPaymentType(String type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("payment_type", type);
        editor.commit();
    }

    public String getBannerCode() {
        return prefs.getString("banner_adv", "");
    }
    public void setBannerCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("banner_adv", code);
        editor.commit();
    }

    public String getSplashCode() {
        return prefs.getString("kp_adv", "");
    }
    public void setSplashCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("kp_adv", code);
        editor.commit();
    }

    public String getJiLiCode() {
        return prefs.getString("jili_adv", "");
    }
    public void setJiLiCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("jili_adv", code);
        editor.commit();
    }

    public String getCPCode() {
        return prefs.getString("cp_adv", "");
    }
    public void setCPCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cp_adv", code);
        editor.commit();
    }

    public String getAppId() {
        return prefs.getString("appId", "");
    }
    public void setAppId(String appId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("appId", appId);
        editor.commit();
    }

    public int getAdPower() {
        // Returns 0 when no power has been stored.
        return prefs.getInt("ad_power", 0);
    }
    public void setAdPower(int power) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ad_power", power);
        editor.commit();
    }

    /**
     * 获取青少年模式开关状态
     * @return 是否开启青少年模式
     */
    public boolean isTeenagerModeEnabled() {
        return prefs.getBoolean("teenager_mode_enabled", false);
    }

    /**
     * 设置青少年模式开关状态
     * @param enabled 是否开启青少年模式
     */
    public void setTeenagerModeEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("teenager_mode_enabled", enabled);
        editor.commit();
    }

    /**
     * 设置青少年模式密码
     * @param password 密码
     */
    public void setTeenagerModePassword(String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("teenager_mode_password", password);
        editor.commit();
    }

    /**
     * 获取青少年模式密码
     * @return 密码
     */
    public String getTeenagerModePassword() {
        return prefs.getString("teenager_mode_password", "");
    }

    /**
     * 验证青少年模式密码
     * @param password 要验证的密码
     * @return 密码是否正确
     */
    public boolean verifyTeenagerModePassword(String password) {
        String storedPassword = getTeenagerModePassword();
        // The stored value is empty when unset, so only an empty input verifies then; a null
        // argument always returns false.
        return storedPassword.equals(password);
    }

    /**
     * 检查是否已设置青少年模式密码
     * @return 是否已设置密码
     */
    public boolean hasTeenagerModePassword() {
        String password = getTeenagerModePassword();
        // An empty string counts as no password, matching the getter's default.
        return password != null && !password.isEmpty();
    }
}
