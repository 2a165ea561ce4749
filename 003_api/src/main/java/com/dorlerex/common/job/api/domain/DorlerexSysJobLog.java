/*
 * One job run's log record, mapped by MyBatis-Plus to the dorlerex_sys_job_log table and
 * Serializable. It copies the job's identity, parameters and cron expression, and adds the handle
 * time, handle code, handle messages and tenant for that run.
 */
package com.dorlerex.common.job.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.Date;

@Getter
@Setter
@TableName("dorlerex_sys_job_log")
public class DorlerexSysJobLog implements Serializable {
    private static final long serialVersionUID = 2614062511361861268L;
    /**
     * MyBatis-Plus fills a null id with a generated UUID string on insert.
     */
    @TableId(value = "id", type = IdType.ASSIGN_UUID)
    private String id;
    private String jobId;
    private String appKey;
    private String dorlerexJobName;
    private String dorlerexJobKey;
    private String methodParams;
    private String cronExpression;
    private Date handleTime;
    private Integer handleCode;
    private String handleMsg;

    private String handleDetailMsg;
    private String tenant;
}
