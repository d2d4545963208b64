/*
 * One entry of a user's friends, followers or following list, with an is_friend flag.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;

public class FollowerModel implements Serializable {
    public int id;
    public int user_id;
    public String nickname;
    public int sex;
    public String avatar;
    public String age;
    public String signature;

    public int is_friend;
}
