/*
 * Filter criteria for querying historic tasks, adding instance, definition, task, assignee and
 * completion-date fields to the inherited tenant and app keys.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashing ignore the inherited tenantKey and appKey.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class QueryHistoryTaskRequest extends ActivitiRequestBaseEntity implements Serializable {


  private String processInstanceId;
  private String processDefinitionKey;
  private String taskName;
  private String taskDescription;
  private String taskAssignee;
  private Date taskCompletedBefore;
  private Date taskCompletedAfter;
  private Boolean processIsFinished;


}
