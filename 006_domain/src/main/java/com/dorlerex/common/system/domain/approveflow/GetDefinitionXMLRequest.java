package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 获取流程定义XML
 */
@Data
public class GetDefinitionXMLRequest implements Serializable {

    /**
     * 部署id
     */
    @NotBlank(message = "deploymentId 不能为空!")
    private String deploymentId;
}
