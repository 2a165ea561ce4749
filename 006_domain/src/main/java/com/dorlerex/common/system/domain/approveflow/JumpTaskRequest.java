/*
 * Request to move a task elsewhere: taskId names the current task and targetTaskKey the target
 * task's key, both required non-blank.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class JumpTaskRequest implements Serializable {
  @NotBlank(message = "taskId 不能为空!")
  private String taskId;

  @NotBlank(message = "targetTaskKey 不能为空!")
  private String targetTaskKey;

}
