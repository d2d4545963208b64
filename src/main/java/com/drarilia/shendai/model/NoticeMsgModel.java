package com.drarilia.shendai.model;

/**
 * The keys in extend_json depend on type. The activity start/end/upgrade shape has no user_id, so
 * check type before reading a key.
 */
public class NoticeMsgModel {
    public int id;

    /** 消息标题 */
    public String title;

    /** 消息内容 */
    public String content;

    /** 接收用户ID */
    public int receiver_user_id;

    /** 消息类型（notice_type） */
    public int type;

    /**
     * 扩展JSON：
     * - 用户进圈: {"user_id":123, "circle_id":456}
     * - 用户进入圈子主题房间: {"user_id":123, "activity_id":456}
     * - 活动开始/结束/升级: {"activity_id":123}
     * - 活动邀请/心动 {"activity_id":123, "user_id":456}
     * - 用户主动加好友/同步 {"user_id":123, "recommended_user_id":456}
     */
    public String extend_json;

    /** 创建时间 */
    public long createtime;

    /** 是否未读（1未读/0已读） */
    public int new_notice;

    /** 跳转路由（如：shendaiapp://chat_room?id=123） */
    public String action_url;

    /**
     * 状态（0待处理/1已处理/2已过期）
     *
     * - 待处理(0)：默认状态
     * - 已处理(1)：用户操作确认
     * - 已过期(2)：自动过期消息
     */
    public int status;
}
