/*
 * Holds the filters for a process-instance lookup. None of its own fields carries a validation
 * constraint, so any filter may be left null.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates accessors and toString. equals and hashCode compare only the fields declared
 * here and ignore those inherited from ActivitiRequestBaseEntity.
 */
@Data
@EqualsAndHashCode(callSuper=false)
public class QueryProcessInstanceRequest extends ActivitiRequestBaseEntity implements Serializable{

    private String deploymentId;

    /**
     * 流程业务Key(业务编号)
     */
    private String processInstanceBusinessKey;

    /**
     * 流程的key(流程名称唯一标识)
     */
    private String processDefinitionKey;

    /**
     * 流程名称
     */
    private String processDefinitionName;

    /**
     * 流程定义编号
     */
    private String processDefinitionId;

    /**
     * 流程实例编号
     */
    private String processInstanceId;

    /**
     * 开始时间之前
     */
    private Date startedBefore;

    /**
     * 开始时间之后
     */
    private Date startedAfter;

    /**
     * 开始人
     */
    private String startedBy;
}
