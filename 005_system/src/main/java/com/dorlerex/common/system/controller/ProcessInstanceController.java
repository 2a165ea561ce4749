/*
 * Controls workflow process instances through POST endpoints for start, paged list, activate,
 * suspend and delete. Each handler validates its JSON body and forwards it to a remote
 * ProcessInstanceService, returning that service's AjaxResult unchanged. Only the list endpoint
 * adds a page request built by TableSupport.
 */
package com.dorlerex.common.system.controller;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.TableSupport;
import com.dorlerex.common.system.api.approveflow.ProcessInstanceService;
import com.dorlerex.common.system.domain.approveflow.ActivationProcessInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.DelProcessInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.QueryProcessInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.StartProcessInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.SuspendProcessInstanceRequest;

import org.apache.dubbo.config.annotation.DubboReference;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Besides the endpoints, the class exposes the public constant BUSINESS_DATA, the key under which
 * business data sits in process variables.
 */
@RestController
@RequestMapping("/processInstance")
public class ProcessInstanceController {
    /**
     * 流程变量中的businessData系统业务数据字段
     */
    public static final String BUSINESS_DATA = "businessData";

    @DubboReference
    private ProcessInstanceService processInstanceService;

    /**
     * 接口说明: 启动流程实例
     *
     * @param startProcessInstanceQuery 启动流程实例Request查询参数
     * @return
     */
    @PostMapping("/startProcessInstance")
    public AjaxResult startProcessInstance(@RequestBody @Validated StartProcessInstanceRequest startProcessInstanceQuery) {
        // A validated StartProcessInstanceRequest is required, and the instance is created by the
        // remote service whose result is returned as-is.
        return processInstanceService.startProcessInstance(startProcessInstanceQuery);
    }

    /**
     * 接口说明: 流程实例列表查询
     *
     * @param queryProcessInstanceRequest 流程实例列表查询Request查询参数
     * @return
     */
    @PostMapping("/list")
    public AjaxResult getProcessInstanceList(@RequestBody @Validated QueryProcessInstanceRequest queryProcessInstanceRequest) {
        // Paging for the instance list comes from TableSupport and travels with the validated
        // filter.
        return processInstanceService.getProcessInstanceList(TableSupport.buildPageRequest(), queryProcessInstanceRequest);
    }

    /**
     * 接口说明: 激活流程实例
     *
     * @param activationProcessInstanceRequest 激活流程实例Request查询参数
     * @return
     */
    @PostMapping("/activationProcessInstance")
    public AjaxResult activationProcessInstance(@RequestBody @Validated ActivationProcessInstanceRequest activationProcessInstanceRequest) {
        // Activation has its own endpoint and request type, and it is a single delegation with no
        // checks of its own.
        return processInstanceService.activationProcessInstance(activationProcessInstanceRequest);
    }

    /**
     * 接口说明: 挂起流程实例
     *
     * @param suspendProcessInstanceRequest 挂起流程实例Request查询参数
     * @return
     */
    @PostMapping("/suspendProcessInstance")
    public AjaxResult suspendProcessInstance(@RequestBody @Validated SuspendProcessInstanceRequest suspendProcessInstanceRequest) {
        // Suspension mirrors activation with its own request type and performs no checks before
        // delegating.
        return processInstanceService.suspendProcessInstance(suspendProcessInstanceRequest);
    }

    /**
     * 删除流程实例
     *
     * @param delProcessInstanceRequest 删除流程实例Request查询参数
     * @return
     */
    @PostMapping("/delProcessInstance")
    public AjaxResult delProcessInstance(@RequestBody @Validated DelProcessInstanceRequest delProcessInstanceRequest) {
        // Deletion is passed straight through, and no check is made here before delegating.
        return processInstanceService.delProcessInstance(delProcessInstanceRequest);
    }

}
