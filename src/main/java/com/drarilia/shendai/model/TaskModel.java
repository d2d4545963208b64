/*
 * Describes one task definition with its limits, its reward settings and the user's counts.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;
import java.util.List;

public class TaskModel implements Serializable {
    public String avatar;
    public String name;
    public String description;

    /**
     * today_complete_times is a long here but an int in SignTaskModel.
     */
    public long today_complete_times;
    public int id;
    public int reward_method;
    public int task_type;
    public int reset_cycle;
    public int day_max_times;
    public String reward_type;
    public int reward_value;
    public int status;
    public int unclaimed;
    public List<RewardValueItem> reward_value_json;

    /**
     * Each item pairs a completion count, times, with the reward_value for that count.
     */
    public static class RewardValueItem implements Serializable {
        public int times;
        public int reward_value;
    }
}
