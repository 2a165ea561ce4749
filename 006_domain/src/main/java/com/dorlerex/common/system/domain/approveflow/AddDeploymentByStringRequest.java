package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设计器流程部署
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class AddDeploymentByStringRequest extends ActivitiRequestBaseEntity implements Serializable {

    /**
     * BPMN XML 文本
     */
    @NotBlank(message = "stringBPMN 不能为空!")
    private String stringBPMN;

    /**
     * 流程名称
     */
    private String name;
}
