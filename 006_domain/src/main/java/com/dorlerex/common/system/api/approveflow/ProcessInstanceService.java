package com.dorlerex.common.system.api.approveflow;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.PageDomain;
import com.dorlerex.common.system.domain.approveflow.ActivationProcessInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.DelProcessInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.QueryProcessInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.StartProcessInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.SuspendProcessInstanceRequest;

/**
 * 流程实例服务
 */
public interface ProcessInstanceService {
    /**
     * 启动流程实例
     */
    AjaxResult startProcessInstance(StartProcessInstanceRequest startProcessInstanceRequest);

    /**
     * 流程实例列表查询
     */
    AjaxResult getProcessInstanceList(PageDomain pageDomain, QueryProcessInstanceRequest queryProcessInstanceRequest);

    /**
     * 激活流程实例
     */
    AjaxResult activationProcessInstance(ActivationProcessInstanceRequest activationProcessInstanceRequest);

    /**
     * 挂起流程实例
     */
    AjaxResult suspendProcessInstance(SuspendProcessInstanceRequest suspendProcessInstanceRequest);

    /**
     * 删除流程实例
     */
    AjaxResult delProcessInstance(DelProcessInstanceRequest delProcessInstanceRequest);
}
