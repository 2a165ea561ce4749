/*
 * Names the task to reject. Bean Validation refuses a currentTaskId that is null, empty or only
 * whitespace.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class RejectTaskRequest implements Serializable {

    /**
     * 任务 id
     */
    @NotBlank(message = "currentTaskId 不能为空!")
    private String currentTaskId;
}
