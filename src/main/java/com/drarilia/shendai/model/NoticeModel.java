package com.drarilia.shendai.model;

public class NoticeModel {

    /**
     * Same name as NoticeMsgModel.new_notice, where 1 means unread.
     */
    public int new_notice; // 是否有通知 0-没通知 1-有通知
    public String title; // 最近消息内容
    public String content;
    public int type; // 通知类型  1系统 2申请 3认证
    public long createtime; // 通知时间
}
