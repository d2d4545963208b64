/*
 * Describes a circle with its members, pending members, recent activities and latest chat threads.
 * Core fields are private and read through getters, while the relation lists, role, permission and
 * coordinates are public fields. Member and ChatModel are nested Serializable types, and ChatModel
 * links back to ActivityModel through party.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;
import java.util.List;

public class CircleModel implements Serializable {
    private int id;
    private int user_id;
    private String name;
    private String description;
    private String avatar;
    private String type;
    /**
     * Read through isIs_joined and changed through setIs_joined; among the circle's private fields
     * it is the only one with a setter.
     */
    private boolean is_joined;

    private String tag;
    private int is_recommend; // 0不推荐 1推荐
    private int weigh; //权重
    /**
     * These statuses are strings, unlike is_recommend and weigh, which are ints.
     */
    private String activity_status;  // 圈子状态0：未开始 1：进行中
    private String verify_status;   // 审核状态0：待审核 1：审核通过 -1：审核不通过
    private int member_count;


    private List<Member> members;
    private List<Member> pending_members;

    public List<ActivityModel> recent_activities;  // 成员约会
    public List<ChatModel> last_message;        // 最后一条消息列表

    /**
     * user_role and permission are plain ints, and nothing in this class checks them against the
     * listed codes.
     */
    public int user_role; // 成员在圈子中的角色：1. 圈主, 2. 管理员, 3. 普通成员, 4. 无
    public int permission; // 0.无权限，1.查看，2.聊天，3.发布约会, 4.邀请成员，5圈主或管理员
    public double latitude;
    public double longitude;

    public boolean isIs_joined() {
        return is_joined;
    }

    public void setIs_joined(boolean is_joined) {
        this.is_joined = is_joined;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the single tag string, despite the plural method name.
     */
    public String getTags() {
        return tag;
    }

    public int getMember_count() {
        return member_count;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public int getWeigh() {
        return weigh;
    }

    public String getActivity_status() {
        return activity_status;
    }

    public String getVerify_status() {
        return verify_status;
    }

    public List<Member> getMembers() {
        return members;
    }

    /**
     * Returns the pending_members list; unlike the other readers, it has no get prefix.
     */
    public List<Member> pendingMembers() {
        return pending_members;
    }

    /**
     * Has both party and party_id, so a chat can carry the activity id with or without the full
     * ActivityModel.
     */
    public static class ChatModel implements Serializable {
        public int id;
        public int circle_id;     // 圈子ID

        public int chat_type;    // 聊天类型：0:约会 1:表白 2:私聊 3:求助

        public int user_id;       // 创建用户ID

        public String title;     // 群组标题

        public ActivityModel party;       // 关联约会

        public int party_id;       // 约会ID
        /**
         * createtime is a long, whereas ActivityModel keeps its times as strings.
         */
        public long createtime;
    }

    /**
     * Keeps most identity fields private behind getters, but age, sex and signature are public.
     * nickname and avatar are the only fields with setters.
     */
    public static class Member implements Serializable {
        private int id;
        private int circle_id;
        private int user_id;
        private String nickname;
        private String avatar;
        private String role;
        private String verify_status;
        private UserModel user;
        public String age;
        public int sex;
        public String signature;


        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getId() {
            return id;
        }

        public int getCircle_id() {
            return circle_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getRole() {
            return role;
        }

        public String getVerify_status() {
            return verify_status;
        }

        public UserModel getUser() {
            return user;
        }
    }
}
