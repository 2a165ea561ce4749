/*
 * Handles approval tasks through POST endpoints under /task: listing and counting pending items;
 * completing, forwarding, rejecting and jumping tasks; and looking up tasks by user or approver.
 * Each handler validates its JSON body and forwards it to a remote ProcessTaskService, returning
 * that service's AjaxResult unchanged. The list and count calls add a page request from
 * TableSupport, while the rest pass the body alone.
 */
package com.dorlerex.common.system.controller;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.TableSupport;
import com.dorlerex.common.system.api.approveflow.ProcessTaskService;
import com.dorlerex.common.system.domain.approveflow.CompleteTaskRequest;
import com.dorlerex.common.system.domain.approveflow.ForwardTaskRequest;
import com.dorlerex.common.system.domain.approveflow.JumpTaskRequest;
import com.dorlerex.common.system.domain.approveflow.QueryTaskRequest;
import com.dorlerex.common.system.domain.approveflow.RejectTaskRequest;
import com.dorlerex.common.system.domain.approveflow.SelectTaskIdRequest;

import org.apache.dubbo.config.annotation.DubboReference;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/task")
public class ProcessTaskController {
    @DubboReference
    private ProcessTaskService processTaskService;

    /**
     * 接口说明: 待办事宜集合查询
     *
     * @param queryTaskRequest 待办事宜集合查询Request查询参数
     * @return
     */
    @PostMapping("/list")
    public AjaxResult groupTaskList(@RequestBody @Validated QueryTaskRequest queryTaskRequest) {
        // The path /list maps to groupTaskList on the service, with paging supplied by
        // TableSupport.
        return processTaskService.groupTaskList(TableSupport.buildPageRequest(), queryTaskRequest);
    }

    /**
     * 接口说明: 待办事宜集合数统计
     *
     * @param queryTaskRequest 待办事宜集合数统计Request查询参数
     * @return
     */
    @PostMapping("/count")
    public AjaxResult count(@RequestBody @Validated QueryTaskRequest queryTaskRequest) {
        // The count takes the same QueryTaskRequest and page request as the list, so a client can
        // send one body to both endpoints.
        return processTaskService.count(TableSupport.buildPageRequest(), queryTaskRequest);
    }


    /**
     * 接口说明: 完成当前任务
     *
     * @param completeTaskRequest 完成当前任务Request查询参数
     * @return
     */
    @PostMapping("/completeTask")
    public AjaxResult completeTask(@RequestBody @Validated CompleteTaskRequest completeTaskRequest) {
        // Completing a task is a direct delegation of the validated CompleteTaskRequest.
        return processTaskService.completeTask(completeTaskRequest);
    }

    /**
     * 接口说明: 转办当前任务
     *
     * @param forwardTaskRequest 转办当前任务Request查询参数
     * @return
     */
    @PostMapping("/forwardTask")
    public AjaxResult forwardTask(@RequestBody @Validated ForwardTaskRequest forwardTaskRequest) {
        // Forwarding passes a ForwardTaskRequest through unchanged.
        return processTaskService.forwardTask(forwardTaskRequest);
    }

    /**
     * 接口说明: 驳回任务
     *
     * @param rejectTaskRequest 驳回任务Request查询参数
     * @return
     */
    @PostMapping("/rejectTask")
    public AjaxResult rejectTask(@RequestBody @Validated RejectTaskRequest rejectTaskRequest) {
        // Rejection passes a RejectTaskRequest through unchanged.
        return processTaskService.rejectTask(rejectTaskRequest);
    }

    /**
     * 接口说明: 跳转任务
     *
     * @param jumpTaskRequest 跳转任务Request查询参数
     * @return
     */
    @PostMapping("/jumpTask")
    public AjaxResult jumpTask(@RequestBody @Validated JumpTaskRequest jumpTaskRequest) {
        // Jumping passes a JumpTaskRequest through, with no check here before the service call.
        return processTaskService.jumpTask(jumpTaskRequest);
    }

    /**
     * 接口说明: 根据当前用户查询待办
     *
     * @param selectTaskIdRequest 根据当前用户查询待办Request查询参数
     * @return
     */
    @PostMapping("/selectTaskId")
    public AjaxResult selectTaskId(@RequestBody @Validated SelectTaskIdRequest selectTaskIdRequest) {
        // selectTaskId and selectTaskList share SelectTaskIdRequest, and the endpoint chosen
        // decides which service method interprets it.
        return processTaskService.selectTaskId(selectTaskIdRequest);
    }

    /**
     * 接口说明: 根据审批人ID查询待办任务列表
     *
     * @param selectTaskIdRequest Request查询参数
     * @return
     */
    @PostMapping("/selectTaskList")
    public AjaxResult selectTaskList(@RequestBody @Validated SelectTaskIdRequest selectTaskIdRequest) {
        // Same body type as selectTaskId, but it is routed to selectTaskList, so the same request
        // yields a task list instead.
        return processTaskService.selectTaskList(selectTaskIdRequest);
    }

}
