/*
 * One coin ledger entry. For example, a balance of 100 with change_amount 30 and change_direction
 * 2 gives after 70.
 */
package com.drarilia.shendai.model;

public class GoldRecord {
    public int id;
    public int user_id;
    public int log_type; // 消费类型：1-充值，2-消费，3-退款，4-奖励，5-惩罚
    public String description;
    public double change_amount; // 变动金额
    public int change_direction; // 1添加金币， 2减少金币
    public double after; // 变动后余额
    public long createtime; // 创建时间
}
