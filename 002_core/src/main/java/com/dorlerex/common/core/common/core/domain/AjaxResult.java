package com.dorlerex.common.core.common.core.domain;

import com.dorlerex.common.core.service.IGetTraceId;
import com.dorlerex.common.core.util.StringUtils;
import com.dorlerex.common.core.util.spring.SpringUtils;

import java.util.HashMap;

/**
 * 操作消息提醒
 *
 */
public class AjaxResult<T> extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /**
     * 状态码
     */
    public static final String CODE_TAG = "code";

    /**
     * 返回内容:给前端
     */
    public static final String MSG_TAG = "msg";
    /**
     * 数据对象
     */
    public static final String DATA_TAG = "data";

    public static final String TRACE_ID="traceId";
    /**
     * 初始化一个新创建的 AjaxResult 对象，使其表示一个空消息。
     */
    public AjaxResult() {
        // Every result carries a traceId, even an empty one; it is put before any other key.
        super.put(TRACE_ID,getTraceId());
    }

    /**
     * 初始化一个新创建的 AjaxResult 对象
     *
     * @param code 状态码
     * @param msg  返回内容
     */
    public AjaxResult(int code, String msg) {
        super.put(TRACE_ID,getTraceId());
        super.put(CODE_TAG, code);
        super.put(MSG_TAG, msg);
    }

    /**
     * 初始化一个新创建的 AjaxResult 对象
     *
     * @param code 状态码
     * @param msg  返回内容
     * @param data 数据对象
     */
    public AjaxResult(int code, String msg, Object data) {
        super.put(TRACE_ID,getTraceId());
        super.put(CODE_TAG, code);
        super.put(MSG_TAG, msg);
        // A null data leaves the data key absent instead of mapping it to null.
        if (StringUtils.isNotNull(data)) {
            super.put(DATA_TAG, data);
        }
    }

    /**
     * 返回成功消息
     *
     * @return 成功消息
     */
    public static AjaxResult success() {
        return AjaxResult.successMsg("操作成功");
    }

    /**
     * 返回成功数据
     *
     * @return 成功消息
     */
    public static AjaxResult successData(Object data) {
        return AjaxResult.success("操作成功", data);
    }

    /**
     * 返回成功消息
     *
     * @param msg 返回内容
     * @return 成功消息
     */
    public static AjaxResult successMsg(String msg) {
        return AjaxResult.success(msg, null);
    }

    /**
     * 返回成功消息
     *
     * @param msg  返回内容
     * @param data 数据对象
     * @return 成功消息
     */
    public static AjaxResult success(String msg, Object data) {
        // All success results use code 200, while the error overloads without a code use 500.
        return new AjaxResult<>(200, msg, data);
    }

    /**
     * 返回错误消息
     *
     * @return
     */
    public static AjaxResult error() {
        // Resolves to error(String, String) as the most specific overload, so the text becomes the
        // message, not data.
        return AjaxResult.error("操作失败", null);
    }

    /**
     * 返回错误消息
     *
     * @param msg 返回内容
     * @return 警告消息
     */
    public static AjaxResult error(String msg) {
        return AjaxResult.error(500, null, msg, null);
    }

    /**
     * 返回错误消息
     *
     * @param msg 返回内容
     * @return 警告消息
     */
    public static AjaxResult error(String msg, String stackMsg) {
        return AjaxResult.error(500, null, msg, stackMsg);
    }

    /**
     * 返回错误消息
     *
     * @param code 状态码
     * @param msg  返回内容
     * @return 警告消息
     */
    public static AjaxResult error(Integer code, String msg) {
        return AjaxResult.error(code, null, msg, null);
    }

    /**
     * 返回错误消息
     *
     * @param code 状态码
     * @param msg  返回内容
     * @return 警告消息
     */
    public static AjaxResult error(Integer code, String msg, String stackMsg) {
        return AjaxResult.error(code, null, msg, stackMsg);
    }

    /**
     * 返回错误消息
     *
     * @param data 数据
     * @param msg  返回内容
     * @return 警告消息
     */
    public static AjaxResult error(Object data, String msg) {
        return AjaxResult.error(500, data, msg, null);
    }

    /**
     * 返回错误消息
     *
     * @param data 数据
     * @param msg  返回内容
     * @return 警告消息
     */
    public static AjaxResult error(Object data, String msg, String stackMsg) {
        return AjaxResult.error(500, data, msg, stackMsg);
    }

    /**
     * 返回错误消息
     *
     * @param code 状态码
     * @param msg  返回内容
     * @param data 数据对象
     * @return 警告消息
     */
    public static AjaxResult error(int code, Object data, String msg, String stackMsg) {
        // Errors are always built as ExceptionResult, so they also carry the stack_msg key.
        ExceptionResult result = new ExceptionResult(code, msg, stackMsg);
        // Unlike success, data is put even when null, so the data key is always present.
        result.put(DATA_TAG, data);
        return result;
    }
    /***
     * //获取当前线程TraceId
     * @return
     */
    private String getTraceId(){
        // This runs in every constructor. A null bean gives an empty traceId instead of failing
        // the response.
        IGetTraceId getTraceIdServiceImpl = SpringUtils.getBean(IGetTraceId.class);
        if (getTraceIdServiceImpl!=null){
            return getTraceIdServiceImpl.getTraceId();
        }
        return "";
    }
}
