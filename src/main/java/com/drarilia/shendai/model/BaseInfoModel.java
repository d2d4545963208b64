/*
 * Groups the lookup lists and settings used elsewhere: gift, tag and report-reason lists, the
 * option lists for joining requirements, and platform configuration. Every list entry uses the
 * shared InfoModel shape, so one type serves gifts, tags and requirement options.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;
import java.util.List;

public class BaseInfoModel implements Serializable {

    public List<InfoModel> gifts;       //  礼物列表
    public List<InfoModel> party_tags;  // 约会标签
    public List<InfoModel> circle_tags;  // 圈子标签
    public List<InfoModel> user_tags;  // 用户管理标签
    public List<InfoModel> reason_type;  // 收到举报理由列表
    public Requirements requirements;    // 参加约会要求
    public PlatFromModel platform;    // app 注册配置信息

    public static class PlatFromModel implements Serializable {
        public String home_pop_up_image; // 主页轮播
        public int home_pop_up_switch; // 轮播开关
        public String contact_number; // 客服电话
        public int ad_power; // 广告开关
        public String banner_adv; // 横幅广告位
        public String cp_adv; // 插屏广告位
        public String jili_adv; // 激励视频广告位

    }


    /**
     * Shared entry type, which ActivityModel.gift also uses. A field that is not set keeps the
     * Java default: 0 for the ints and null for the strings.
     */
    public static class InfoModel implements Serializable {
        public int id;
        public String name;
        public int coin_price;
        public String image;
        /**
         * select starts false on every new instance and is the only field here with an initial
         * value.
         */
        public boolean select = false;
        public int min_age;
        public int max_age;
    }

    public static class Requirements implements Serializable {
        public List<InfoModel> sex;
        public List<InfoModel> age;
        public List<InfoModel> income;
        public List<InfoModel> education;
        public List<InfoModel> car_brands;
        public List<InfoModel> industry;
        public List<InfoModel> occupation;
        public List<InfoModel> personality; // 个性特点列表
        public List<InfoModel> skills;      // 特长列表
        public List<InfoModel> interests;   // 兴趣爱好列表
        public List<InfoModel> circle_avatar;   // 圈子头像列表

        public List<InfoModel> movie_type;   // 喜欢的电影
        public List<InfoModel> music_type;   // 喜欢的音乐
        public List<InfoModel> fashion_style;   // 着装风格

    }
}
