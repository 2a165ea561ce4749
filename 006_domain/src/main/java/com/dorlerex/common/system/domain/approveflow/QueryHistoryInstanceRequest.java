/*
 * Filter criteria for querying historic process instances, adding definition, creator, department,
 * user and completion-state fields to the inherited tenant and app keys.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = false makes equals and hashCode ignore the inherited tenantKey and appKey, so two
 * requests differing only there compare equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class QueryHistoryInstanceRequest extends ActivitiRequestBaseEntity implements Serializable {


  private String processDefinitionKey;
  private String involvedUser;
  private String createdBy;
  private Boolean processIsFinished;
  private String createdDate;
  private String createdDept;
  private String createdNikeName;
  private String userId;

  //应用名称
  private String applyName;

  //当前业务所在系统
  private String industry;

  private String managerDept;

}
