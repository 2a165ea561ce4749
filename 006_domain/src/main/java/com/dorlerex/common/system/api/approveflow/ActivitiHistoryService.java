package com.dorlerex.common.system.api.approveflow;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.PageDomain;
import com.dorlerex.common.system.domain.approveflow.QueryHistoryInstanceRequest;
import com.dorlerex.common.system.domain.approveflow.QueryHistoryTaskRequest;

/**
 * 流程历史服务
 */
public interface ActivitiHistoryService {
    /**
     * 获取流程实例进度
     */
    AjaxResult getInstances(PageDomain pageDomain, QueryHistoryInstanceRequest queryHistoryInstanceRequest);

    /**
     * 获取流程实例进度数量
     */
    AjaxResult getInstancesCount(PageDomain pageDomain, QueryHistoryInstanceRequest queryHistoryInstanceRequest);

    /**
     * 根据流程实例ID获取历史任务
     */
    AjaxResult getTasks(PageDomain pageDomain, QueryHistoryTaskRequest queryHistoryTaskRequest);
}
