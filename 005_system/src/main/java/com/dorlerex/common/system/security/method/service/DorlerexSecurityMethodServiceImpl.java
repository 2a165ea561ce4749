/*
 * Backs the remote DorlerexSecurityMethodService interface, which SecurityMethodConfig exports
 * through Dubbo, by serving the operation methods collected during its bean scan.
 */
package com.dorlerex.common.system.security.method.service;

import com.dorlerex.common.system.api.system.DorlerexSecurityMethodService;
import com.dorlerex.common.system.domain.system.OperationMethod;
import com.dorlerex.common.system.security.method.config.SecurityMethodConfig;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DorlerexSecurityMethodServiceImpl implements DorlerexSecurityMethodService {
    @Override
    public List<OperationMethod> getOperationLogMethodDesc() {
        // Returns the static list itself, so callers see exactly what the scan appended.
        return SecurityMethodConfig.holder;
    }
}
