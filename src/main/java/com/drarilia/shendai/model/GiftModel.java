/*
 * Gift record with catalogue fields and sent-gift fields. It carries gift_image and gift_name
 * alongside image and name.
 */
package com.drarilia.shendai.model;

public class GiftModel {
    public int id;
    public String image;
    public String name;
    public double coin_price;
    public String createtime;
    public int num;

    public int user_id;
    public int gift_id;
    public int gift_num;
    public String sender_nickname;
    public String sender_id;


    public String gift_image;
    public String gift_name;
    public String receiver_nickname;
}
