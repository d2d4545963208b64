/*
 * One received gift: sender details plus the nested GiftModel it refers to.
 */
package com.drarilia.shendai.model;

public class UserGiftModel {

        public int id;
        public int gift_id;
        public String sender_nickname;
        public String sender_id;
        public GiftModel gift; // 关联的礼品信息
}
