/*
 * Adds a Long id to the job fields, as the stored form of a schedule configuration.
 */
package com.dorlerex.common.job.api.domain;

import com.dorlerex.common.job.api.bean.DorlerexJobInfo;
import lombok.Getter;
import lombok.Setter;

/**
 * 调度配置
 */
@Getter
@Setter
public class DorlerexScheduleConfig extends DorlerexJobInfo {
    private static final long serialVersionUID = 1L;
    private Long id;
}
