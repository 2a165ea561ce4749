package com.dorlerex.common.system.api.approveflow;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.PageDomain;
import com.dorlerex.common.system.domain.approveflow.CompleteTaskRequest;
import com.dorlerex.common.system.domain.approveflow.ForwardTaskRequest;
import com.dorlerex.common.system.domain.approveflow.JumpTaskRequest;
import com.dorlerex.common.system.domain.approveflow.QueryTaskRequest;
import com.dorlerex.common.system.domain.approveflow.RejectTaskRequest;
import com.dorlerex.common.system.domain.approveflow.SelectTaskIdRequest;

/**
 * 流程任务服务
 */
public interface ProcessTaskService {
    /**
     * 待办事宜集合查询
     */
    AjaxResult groupTaskList(PageDomain pageDomain, QueryTaskRequest queryTaskRequest);

    /**
     * 待办事宜集合数统计
     */
    AjaxResult count(PageDomain pageDomain, QueryTaskRequest queryTaskRequest);

    /**
     * 完成当前任务
     */
    AjaxResult completeTask(CompleteTaskRequest completeTaskRequest);

    /**
     * 转办当前任务
     */
    AjaxResult forwardTask(ForwardTaskRequest forwardTaskRequest);

    /**
     * 驳回任务
     */
    AjaxResult rejectTask(RejectTaskRequest rejectTaskRequest);

    /**
     * 跳转任务
     */
    AjaxResult jumpTask(JumpTaskRequest jumpTaskRequest);

    /**
     * 根据当前用户查询待办
     */
    AjaxResult selectTaskId(SelectTaskIdRequest selectTaskIdRequest);

    /**
     * 根据审批人ID查询待办任务列表
     */
    AjaxResult selectTaskList(SelectTaskIdRequest selectTaskIdRequest);
}
