/*
 * Contract for managing schedule configurations by Long id. Create, update and delete report
 * success as a boolean, and execute runs one configuration and returns a job log record.
 */
package com.dorlerex.common.job.api.service;

import com.dorlerex.common.job.api.bean.DorlerexJobInfo;
import com.dorlerex.common.job.api.domain.DorlerexScheduleConfig;
import com.dorlerex.common.job.api.domain.DorlerexSysJobLog;

import java.util.List;

public interface DorlerexScheduleConfigService {
    boolean addDorlerexScheduleConfig(DorlerexScheduleConfig dorlerexScheduleConfig);

    boolean updateDorlerexScheduleConfig(DorlerexScheduleConfig dorlerexScheduleConfig);

    boolean deleteDorlerexScheduleConfig(Long id);

    /**
     * The result is a DorlerexSysJobLog entry, not the job's own return value.
     */
    DorlerexSysJobLog execute(DorlerexScheduleConfig dorlerexScheduleConfig);

    DorlerexScheduleConfig getById(Long id);

    /**
     * 获取调度任务列表
     */
    List<DorlerexJobInfo> getJobList();

    /**
     * 获取调度配置列表
     */
    List<DorlerexJobInfo> list(DorlerexScheduleConfig dorlerexScheduleConfig);


}
