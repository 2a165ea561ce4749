package com.dorlerex.common.system.api.system;


/**
 * 租户服务
 */
public interface DorlerexTenantService {
    /**
     * 查询租户下应用的id
     */
    String selectTenantAppId(String appKey, String tenant);
}
