package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程定义列表查询
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class QueryProcessDefinitionRequest extends ActivitiRequestBaseEntity implements Serializable {

    /**
     * 流程的key(流程名称唯一标识)
     */
    private String processDefinitionKey;

    /**
     * 流程名称
     */
    private String processDefinitionName;
}
