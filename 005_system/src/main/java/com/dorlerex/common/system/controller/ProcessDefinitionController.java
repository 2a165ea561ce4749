/*
 * Publishes process-definition management as POST endpoints under /processDefinition. Each
 * endpoint validates its JSON body and forwards it to a remote ProcessDefinitionService, returning
 * that service's AjaxResult unchanged. Only the list call adds a page request from TableSupport;
 * deployment, copying, XML retrieval, removal and suspend/activate pass the body alone. The class
 * extends no base controller and holds no state beyond the injected service.
 */
package com.dorlerex.common.system.controller;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.TableSupport;
import com.dorlerex.common.system.api.approveflow.ProcessDefinitionService;
import com.dorlerex.common.system.domain.approveflow.AddDeploymentByStringRequest;
import com.dorlerex.common.system.domain.approveflow.DelDefinitionRequest;
import com.dorlerex.common.system.domain.approveflow.GetDefinitionXMLRequest;
import com.dorlerex.common.system.domain.approveflow.QueryProcessDefinitionRequest;
import com.dorlerex.common.system.domain.approveflow.SuspendOrActiveApplyRequest;
import com.dorlerex.common.system.security.method.annotation.OperationModel;

import javax.servlet.http.HttpServletResponse;

import org.apache.dubbo.config.annotation.DubboReference;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@SuppressWarnings("AlibabaControllerClassMustBeNaming")
@RestController
@RequestMapping("/processDefinition")
@OperationModel("流程管理")
public class ProcessDefinitionController {
    @DubboReference
    private ProcessDefinitionService processDefinitionService;

    /**
     * 流程定义列表查询
     *
     * @param queryProcessDefinitionRequest 流程定义列表查询Request查询参数
     * @return
     */
    @PostMapping("/list")
    public AjaxResult list(@RequestBody @Validated QueryProcessDefinitionRequest queryProcessDefinitionRequest) {
        // Listing is the one call here that is paged, using the request built by TableSupport
        // together with the validated filter.
        return processDefinitionService.list(TableSupport.buildPageRequest(), queryProcessDefinitionRequest);
    }


    /**
     * 接口说明: 设计器流程部署
     *
     * @param addDeploymentByStringRequest 设计器流程部署Request查询参数
     * @return
     */
    @PostMapping("/addDeploymentByString")
    public AjaxResult addDeploymentByString(@RequestBody @Validated AddDeploymentByStringRequest addDeploymentByStringRequest) {
        // The process definition arrives as a string inside the request body, and the deployment
        // itself is carried out by the remote service.
        return processDefinitionService.addDeploymentByString(addDeploymentByStringRequest);
    }

    /**
     * 流程复制
     *
     * @param addDeploymentByStringRequest 流程复制设计器流程部署Request查询参数
     * @return
     */
    @PostMapping("/processReplication")
    public AjaxResult processReplication(@RequestBody @Validated AddDeploymentByStringRequest addDeploymentByStringRequest) {
        // Takes the same request type as addDeploymentByString but calls processReplication, so a
        // client chooses copy or deploy by endpoint rather than by body.
        return processDefinitionService.processReplication(addDeploymentByStringRequest);
    }

    /**
     * 获取流程定义XML
     *
     * @param getDefinitionXML
     * @return
     */
    @PostMapping("/getDefinitionXML")
    public AjaxResult getDefinitionXML(HttpServletResponse httpServletResponse, @RequestBody @Validated GetDefinitionXMLRequest getDefinitionXML) {
        // The definition to read is identified by the validated GetDefinitionXMLRequest, and the
        // result is whatever the service places in its AjaxResult.
        return processDefinitionService.getDefinitionXML(getDefinitionXML);
    }


    /**
     * 接口说明: 根据流程定义删除流程
     *
     * @param delDefinitionRequest 根据流程定义删除流程Request查询参数
     * @return
     */
    @PostMapping("/remove")
    public AjaxResult delDefinition(@RequestBody @Validated DelDefinitionRequest delDefinitionRequest) {
        // The path /remove maps to delDefinition, and no check is made here before delegating.
        return processDefinitionService.delDefinition(delDefinitionRequest);
    }

    /**
     * 根据流程定义挂起或者激活流程
     *
     * @param suspendOrActiveApplyRequest 根据流程定义挂起或者激活流程Request查询参数
     * @return
     */
    @PostMapping("/suspendOrActiveApply")
    public AjaxResult suspendOrActiveApply(@RequestBody @Validated SuspendOrActiveApplyRequest suspendOrActiveApplyRequest) {
        // One endpoint serves both directions; the request passed to the service carries which of
        // suspend or activate applies.
        return processDefinitionService.suspendOrActiveApply(suspendOrActiveApplyRequest);
    }


}
