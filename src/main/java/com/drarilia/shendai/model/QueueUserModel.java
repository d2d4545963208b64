/*
 * A queued or pending participant, as listed in ActivityModel. It carries both flat profile fields
 * and a nested UserModel.
 */
package com.drarilia.shendai.model;

public class QueueUserModel {

    public int id;
    public int user_id;
    public String join_time;
    public String telephone;
    public String qq;
    public String wechat;
    public int verify_status;
    public String nickname;
    public String avatar;
    public int age;
    public int level;

    public int attend_status;
    public long attend_time;

    public UserModel user;
}
