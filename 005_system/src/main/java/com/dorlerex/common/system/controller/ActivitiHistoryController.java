/*
 * Exposes workflow-history queries as POST endpoints. Each handler takes a validated JSON body,
 * pairs it with a page request built by TableSupport, and hands both to a remote
 * ActivitiHistoryService. The service's AjaxResult is returned unchanged, and the class holds no
 * state beyond the injected service reference.
 */
package com.dorlerex.common.system.controller;

import com.dorlerex.common.core.common.core.controller.BaseController;
import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.TableSupport;
import com.dorlerex.common.system.api.approveflow.ActivitiHistoryService;
import com.dorlerex.common.system.domain.approveflow.QueryHistoryInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.QueryHistoryTaskRequest;

import org.apache.dubbo.config.annotation.DubboReference;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/activitiHistory")
public class ActivitiHistoryController extends BaseController {
    /**
     * Dubbo injects a proxy for the remote history service here, and all three endpoints delegate
     * to it without adding logic of their own.
     */
    @DubboReference
    private ActivitiHistoryService activitiHistoryService;

    /**
     * 获取流程实例进度
     *
     * @param queryHistoryInstanceRequest 获取流程实例进度Request查询参数
     * @return
     */
    @PostMapping("/getInstances")
    public AjaxResult getInstances(@RequestBody @Validated QueryHistoryInstanceRequest queryHistoryInstanceRequest) {
        // Validation of the body has already run by this point, and the paging from TableSupport
        // travels with the filter so the service can page instance results.
        return activitiHistoryService.getInstances(TableSupport.buildPageRequest(), queryHistoryInstanceRequest);
    }

    /**
     * 获取流程实例进度数量
     *
     * @param queryHistoryInstanceRequest 获取流程实例进度Request查询参数
     * @return
     */
    @PostMapping("/getInstancesCount")
    public AjaxResult getInstancesCount(@RequestBody @Validated QueryHistoryInstanceRequest queryHistoryInstanceRequest) {
        // Receives the same page request as getInstances even though the result is a count, so
        // both endpoints get identical arguments for the same body.
        return activitiHistoryService.getInstancesCount(TableSupport.buildPageRequest(), queryHistoryInstanceRequest);
    }

    /**
     * 根据流程实例ID获取历史任务数
     *
     * @param queryHistoryTaskRequest 根据实例ID获取历史任务数Request查询参数
     * @return
     */
    @PostMapping("/getTasks")
    public AjaxResult getTasks(@RequestBody @Validated QueryHistoryTaskRequest queryHistoryTaskRequest) {
        // Task history uses its own request type, QueryHistoryTaskRequest, but follows the same
        // paged delegation.
        return activitiHistoryService.getTasks(TableSupport.buildPageRequest(), queryHistoryTaskRequest);
    }
}
