package com.dorlerex.common.job.api.domain;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

/**
 * 调度配置
 */
@Getter
@Setter
public class DorlerexScheduleConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String appKey;
    private String dorlerexJobName;
    private String dorlerexJobKey;
    private String methodParams;
    private String cronExpression;
    private String tenant;
}
