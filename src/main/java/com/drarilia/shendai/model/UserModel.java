/*
 * Full user profile: appearance and preference strings, account and VIP state, social counts with
 * their lists, privacy switches and gifts. Most descriptive attributes are strings, while counts,
 * flags and permissions are ints. Gifts appear twice, as gift_info with GiftModel entries and as
 * gifts with UserGiftModel entries.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;
import java.util.List;

public class UserModel implements Serializable {
    public int id;
    public int sex;
    public String avatar;
    public String nickname;
    public String location;
    /**
     * age is a String here, while QueueUserModel keeps age as an int.
     */
    public String age;
    public String zodiac;
    public String annual_income;
    public String industry;
    public String education;
    public String signature;
    public String car_status;
    public String car_brand;
    public String house_status;
    public String ethnicity;
    public String body_type;
    public String height;
    public String weight;
    public String body_status;
    public String blood_type;
    public String star_sign;
    public String hometown;

    public String personality_tags;
    public String hobbies;
    public String movie_taste; // 电影口味
    public String music_taste; // 音乐口味
    public String voice_sign; // 声音签名
    public String clothing_style; // 服装风格
    public String special_skills; // 特长技能

    // 个人信息
    public String birthday;
    public String birth_zodiac;
    public String telephone;
    public String relationship_status; // 婚恋状态 --约会状态
    public String job_title; // 私密个人工作

    public List<PhotoModel> photo;

    public int score; // 游戏积分
    public int level; // 用户等级
    public int is_vip; // 是否VIP 0:不是VIP 1:是VIP
    /**
     * vip_expire_time is a long kept apart from the is_vip flag, and nothing here keeps the two in
     * step.
     */
    public long vip_expire_time; // VIP过期时间
    public int successions;  // 连续登陆天数
    public int maxsuccessions; // 用户领钻石时的最大连续登陆天数

    public int is_followed; // 是否被当前用户关注
    /**
     * These three counts sit beside the friends, followers and following lists, and nothing here
     * ties a count to its list's size.
     */
    public int friend_count;
    public int follower_count;
    public int following_count; // 关注数
    public int verify_status; // 用户审核状态，0-未发起 1-待审核 2-已通过 3-已拒绝
    public String id_card_front; // 身份证正面
    public String id_card_back; // 身份证反面
    public String id_card; // 用户身份证号
    public String number;
    public int money; // 余额
    public double recharge_ratio; // 充值比例
    public float distance;
    public int voice_like; // 语音点赞

    /**
     * Each permission switch uses 0 for private; only medal_permission also gives 1 as public.
     */
    public int album_permission;// 相册权限 0-私密
    public int gift_permission;// 收到礼物权限 0-私密
    public int data_permission;// 私密资料权限 0-私密
    public int medal_permission;// 宝石是否公开 0-私密  1为公开
    public String medal_info; // 资产详情 是json格式的一些总结 空白是没有获取到

    public List<FollowerModel> friends;
    public List<FollowerModel> followers;
    public List<FollowerModel> following;

    public List<GiftModel> gift_info; // 礼物列表
    public List<UserGiftModel> gifts; // 礼物列表

}
