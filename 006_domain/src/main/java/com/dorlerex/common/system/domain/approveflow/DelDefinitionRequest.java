/*
 * Request naming the deployment to delete; bean validation rejects a null, empty or
 * whitespace-only deploymentId.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class DelDefinitionRequest implements Serializable {
  @NotBlank(message = "deploymentId 不能为空!")
  private String deploymentId;

}
