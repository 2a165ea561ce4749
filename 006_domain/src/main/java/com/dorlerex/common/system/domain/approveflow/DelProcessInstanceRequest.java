/*
 * Request to delete a process instance; bean validation requires both the instance id and the
 * deletion reason to be non-blank.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class DelProcessInstanceRequest implements Serializable {
  @NotBlank(message = "processInstanceId 不能为空!")
  private String processInstanceId;

  @NotBlank(message = "deleteReason 不能为空!")
  private String deleteReason;
}
