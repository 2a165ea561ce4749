/*
 * Asks to start a process instance from a definition key and a business key, and both must be
 * non-blank. Business data and process variables are optional JSON strings that are kept here
 * unparsed.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Lombok generates both constructors. equals and hashCode cover only the four fields here, not
 * inherited ones.
 */
@Data
@EqualsAndHashCode(callSuper=false)
@AllArgsConstructor
@NoArgsConstructor
public class StartProcessInstanceRequest extends ActivitiRequestBaseEntity implements Serializable{

    /**
     * 流程的key(流程名称唯一标识)
     */
    @NotBlank(message = "processDefinitionKey 不能为空!")
    private String processDefinitionKey;

    /**
     * 业务编码
     */
    @NotBlank(message = "busKey 不能为空!")
    private String busKey;

    /**
     * 业务数据 json 格式
     */
    private String busDataJson;

    /**
     * 流程变量 json 格式
     */
    private String processVariablesJson;
}
