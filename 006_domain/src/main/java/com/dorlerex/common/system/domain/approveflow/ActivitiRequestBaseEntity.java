/*
 * Holds the tenant and app identifiers inherited by the approval-flow query requests; Lombok
 * generates accessors, equals and hashCode.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ActivitiRequestBaseEntity implements Serializable {
  @NotBlank(message = "tenantKey 不能为空!")
  private String tenantKey;

  @NotBlank(message = "appKey 不能为空!")
  private String appKey;


}
