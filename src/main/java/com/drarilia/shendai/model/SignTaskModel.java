/*
 * Records a user's progress on one task, such as the sign task: completion counts, claim state and
 * reward. reward_value_json reuses TaskModel.RewardValueItem, which pairs a times count with a
 * reward_value.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;
import java.util.List;

public class SignTaskModel implements Serializable {
    public long createtime;
    public int id;

    public int user_id;
    public int task_id;
    public long success_time;
    public int cycle_times;
    public int task_status;
    public int unclaimed;
    public int task_type;
    public int claimed_status;
    public int today_complete_times;
    public int times_completed;
    public int reward_value;
    public String reward_type;
    public List<TaskModel.RewardValueItem> reward_value_json;
}
