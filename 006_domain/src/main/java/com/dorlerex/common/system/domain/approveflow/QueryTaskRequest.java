package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 待办事宜查询
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class QueryTaskRequest extends ActivitiRequestBaseEntity implements Serializable {

    /**
     * 审批人
     */
    private String assignee;

    /**
     * 流程的key(流程名称唯一标识)
     */
    private String processDefinitionKey;
}
