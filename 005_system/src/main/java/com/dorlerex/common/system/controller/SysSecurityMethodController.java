/*
 * Lists operations marked with @SecurityMethod, gathered from every provider group of a remote
 * service. The list can be filtered to one app key, and each entry's operationKey is prefixed with
 * its app key and operation model.
 */
package com.dorlerex.common.system.controller;

import cn.hutool.core.util.StrUtil;

import com.dorlerex.common.core.common.core.controller.BaseController;
import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.system.api.system.DorlerexSecurityMethodService;
import com.dorlerex.common.system.domain.system.OperationMethod;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.dubbo.config.annotation.DubboReference;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 安全方法，也就是加了 {@code @SecurityMethod} 注解的方法
 */
@RestController
@RequestMapping("/system/securityMethod")
public class SysSecurityMethodController extends BaseController
{
   /**
    * Setting group "*" with the mergeable cluster and the list merger makes Dubbo call every
    * group's provider and concatenate their lists into one result.
    */
   @DubboReference(merger = "list", group = "*", cluster = "mergeable")
   private DorlerexSecurityMethodService dorlerexSecurityMethodService;

   @GetMapping("/list")
  public AjaxResult list(@RequestParam(required = false) String appKey){
      List<OperationMethod> operationLogMethodDesc = dorlerexSecurityMethodService.getOperationLogMethodDesc();
      // A blank or absent appKey skips filtering.
      if(StrUtil.isNotBlank(appKey)){
         operationLogMethodDesc = operationLogMethodDesc.stream().filter(e -> StrUtil.equals(e.getAppKey(), appKey)).collect(Collectors.toList());
      }
      operationLogMethodDesc = operationLogMethodDesc.stream().map(e ->{
         // Rewrites operationKey in place as appKey:operationModel:operationKey; for example, app
         // "a", model "m" and key "k" give "a:m:k".
         e.setOperationKey(e.getAppKey()+":"+e.getOperationModel()+":"+e.getOperationKey());
         return e;
      }).collect(Collectors.toList());
      return AjaxResult.successData(operationLogMethodDesc);
   }
}
