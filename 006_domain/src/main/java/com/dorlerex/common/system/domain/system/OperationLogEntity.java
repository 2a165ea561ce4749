package com.dorlerex.common.system.domain.system;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/***
 * @Description : 操作日志
 **/
@Data
public class OperationLogEntity implements Serializable {
    /**
     * 操作状态（0成功 1失败）
     */
    private Integer status;
    private String operIp;
    private String operUrl;
    /**
     * 操作模块
     */
    private String title;
    /**
     * 操作名称
     */
    private String operType;
    private String operName;
    private String errorMsg;
    private String method;
    private String requestMethod;
    private String operParam;
    private String jsonResult;
    private Date operTime;
    private String tenant;
    private String appKey;
}
