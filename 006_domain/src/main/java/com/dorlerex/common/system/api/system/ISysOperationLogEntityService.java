package com.dorlerex.common.system.api.system;

import com.dorlerex.common.system.domain.system.OperationLogEntity;

/**
 * 操作日志服务
 */
public interface ISysOperationLogEntityService {
    /**
     * 新增操作日志
     */
    void insertOperationLogEntity(OperationLogEntity operationLogEntity);
}
