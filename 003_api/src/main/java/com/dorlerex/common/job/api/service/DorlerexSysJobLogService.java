/*
 * Job log persistence built on MyBatis-Plus IService, adding one paged query.
 */
package com.dorlerex.common.job.api.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.dorlerex.common.job.api.domain.DorlerexSysJobLog;

public interface DorlerexSysJobLogService extends IService<DorlerexSysJobLog> {
    /**
     * current and size are the MyBatis-Plus page number and page size; taskKey is the filter
     * argument.
     */
    Page<DorlerexSysJobLog> page(Long current, Long size, String taskKey);
}
