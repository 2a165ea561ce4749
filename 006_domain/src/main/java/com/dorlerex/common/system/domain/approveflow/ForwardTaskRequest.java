package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 转办当前任务
 */
@Data
public class ForwardTaskRequest implements Serializable {

    /**
     * 任务 id
     */
    @NotBlank(message = "taskId 不能为空!")
    private String taskId;

    /**
     * 转办人
     */
    @NotBlank(message = "assignee 不能为空!")
    private String assignee;
}
