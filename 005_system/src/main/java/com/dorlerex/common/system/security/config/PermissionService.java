/*
 * Checks the current login's permission set for an exact match on the given string.
 */
package com.dorlerex.common.system.security.config;

import com.dorlerex.common.core.util.SecurityUtils;

import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * 自定义权限实现，ss取自SpringSecurity首字母：@PreAuthorize("@ss.hasPermi('system:dict:export')")
 */
@Service("ss")
public class PermissionService
{
    /**
     * 验证用户是否具备某权限
     */
    public boolean hasPermi(String permission)
    {
        Set<String> permissions = SecurityUtils.getLoginUser().getPermissions();
        // A null permission set counts as having no permission, so the check returns false instead
        // of failing.
        return permissions != null && permissions.contains(permission);
    }
}
