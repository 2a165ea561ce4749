package com.dorlerex.common.system.api.system;

import com.dorlerex.common.system.domain.system.OperationMethod;

import java.util.List;

/**
 * 安全方法服务，各应用按appKey分组导出
 */
public interface DorlerexSecurityMethodService {
    /**
     * 获取加了@SecurityMethod注解的方法
     */
    List<OperationMethod> getOperationLogMethodDesc();
}
