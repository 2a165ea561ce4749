package com.dorlerex.common.system.api.approveflow;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.PageDomain;
import com.dorlerex.common.system.domain.approveflow.AddDeploymentByStringRequest;
import com.dorlerex.common.system.domain.approveflow.DelDefinitionRequest;
import com.dorlerex.common.system.domain.approveflow.GetDefinitionXMLRequest;
import com.dorlerex.common.system.domain.approveflow.QueryProcessDefinitionRequest;
import com.dorlerex.common.system.domain.approveflow.SuspendOrActiveApplyRequest;

/**
 * 流程定义服务
 */
public interface ProcessDefinitionService {
    /**
     * 流程定义列表查询
     */
    AjaxResult list(PageDomain pageDomain, QueryProcessDefinitionRequest queryProcessDefinitionRequest);

    /**
     * 设计器流程部署
     */
    AjaxResult addDeploymentByString(AddDeploymentByStringRequest addDeploymentByStringRequest);

    /**
     * 流程复制
     */
    AjaxResult processReplication(AddDeploymentByStringRequest addDeploymentByStringRequest);

    /**
     * 获取流程定义XML
     */
    AjaxResult getDefinitionXML(GetDefinitionXMLRequest getDefinitionXMLRequest);

    /**
     * 根据流程定义删除流程
     */
    AjaxResult delDefinition(DelDefinitionRequest delDefinitionRequest);

    /**
     * 根据流程定义挂起或者激活流程
     */
    AjaxResult suspendOrActiveApply(SuspendOrActiveApplyRequest suspendOrActiveApplyRequest);
}
