/*
 * Contract for running jobs described by DorlerexJobInfo and for exposing them as a map and as a
 * list.
 */
package com.dorlerex.common.job.api.service;

import com.dorlerex.common.job.api.bean.DorlerexJobInfo;

import java.util.List;
import java.util.Map;

public interface DorlerexScheduleTaskService {

    /**
     * Returns the job's raw result and lets any exception reach the caller.
     */
    Object execute(DorlerexJobInfo dorlerexJobInfo) throws Exception;

    /**
     * 获取调度任务映射
     */
    Map<String, DorlerexJobInfo> getJobInfoMap();

    /**
     * 获取调度任务列表
     */
    List<DorlerexJobInfo> getJobList();
}
