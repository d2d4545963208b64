/*
 * Task center payload: the sign task, the last sign record, the task list and two money totals.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;
import java.util.List;

public class TaskCenterModel implements Serializable {
    public SignTaskModel sign_task;
    public SignTaskModel last_sign_record;
    public List<TaskModel> task_list;
    public double accumulate_money;
    public double today_money;
}
