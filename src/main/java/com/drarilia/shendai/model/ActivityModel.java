/*
 * Holds one activity as plain public fields: schedule and place strings, member limits,
 * requirement flags, deposit and payment values. It also holds the related objects: the gift
 * entry, a UserModel, the queued and pending users, and the viewer's own status. It implements
 * Serializable, so the objects it refers to are written along with it.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;
import java.util.List;

public class ActivityModel implements Serializable {
    public int id;
    public String title;
    public int user_id;
    /**
     * Times are kept as strings; nothing in this class parses them or checks their format.
     */
    public String start_time;
    public String end_time;
    public String signup_time;
    public String address;
    public String detailed_address;
    public String description;
    public String budget;
    /**
     * current_members is stored apart from max_members, and nothing here keeps it at or below that
     * limit.
     */
    public int max_members;
    public int current_members;
    public int gender_limit; // 0: none, 1: male, 2: female
    public int age_min;
    public int age_max;
    public String industry_limit;
    public String education_limit;
    public String income_limit;
    public String is_car;
    public String gift_num;
    public int require_deposit;
    public int require_qq;
    public int require_telephone;
    public int require_wechat;
    public int isRecommend;
    public int is_two_person_party;
    public int activity_status;
    public int deposit_paid;
    public int member_deposit_paid;
    public String createTime;
    public String updateTime;
    public String qq;
    public String telephone;
    public String wechat;
    public String latitude;
    public String longitude;

    public String giftId;

    public int deposit_percentage;
    public int deposit_amount;
    public String paymentStatus;            // 支付状态
    public String paymentAmount;


    public List<String> images;
    public List<String> tags;
    public BaseInfoModel.InfoModel gift;

    public UserModel user;

    public List<QueueUserModel> queueUsers;
    public List<QueueUserModel> pendingUsers;

    public UserStatus user_status;
    public static class UserStatus implements Serializable {
        public int attend_status;
        public int role;
        public int verify_status;
        public int signup_type;

    }

}
