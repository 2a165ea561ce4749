/*
 * Serializable holder for one scheduled job: app key, job name and key, method parameters as a
 * string, cron expression and tenant.
 */
package com.dorlerex.common.job.api.bean;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

/**
 * 调度任务信息
 */
@Getter
@Setter
public class DorlerexJobInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appKey;
    private String dorlerexJobName;
    private String dorlerexJobKey;
    private String methodParams;
    private String cronExpression;
    private String tenant;
}
