/*
 * Asks to suspend or reactivate a process definition by id. isSuspend is a boxed Boolean marked
 * @NotNull, so an omitted flag fails validation rather than defaulting to false.
 */
package com.dorlerex.common.system.domain.approveflow;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class SuspendOrActiveApplyRequest implements Serializable {

    /**
     * 流程定义 id
     */
    @NotBlank(message = "processDefinitionId 不能为空!")
    private String processDefinitionId;

    /**
     * 是否暂停: true or false
     */
    @NotNull(message = "isSuspend 不能为空!")
    private Boolean isSuspend;
}
