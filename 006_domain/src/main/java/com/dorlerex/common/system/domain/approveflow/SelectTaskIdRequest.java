/*
 * Locates a task by process instance and assignee. Validation fails when either field is null,
 * empty or only whitespace.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class SelectTaskIdRequest implements Serializable {
    /**
     * 流程实例id
     */
    @NotBlank(message = "processInstanceId 不能为空!")
    private String processInstanceId;

    /**
     * 审批人
     */
    @NotBlank(message = "assignee 不能为空!")
    private String assignee;
}
