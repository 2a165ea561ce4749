package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 完成当前任务
 */
@Data
public class CompleteTaskRequest implements Serializable {

    /**
     * 任务 id
     */
    @NotBlank(message = "taskId 不能为空!")
    private String taskId;

    /**
     * 流程变量 json 格式
     */
    private String processVariablesJson;
}
