/*
 * Guards and audits methods carrying SecurityMethod. Before the call, it checks the current user's
 * permissions against a key built from the app key, the module and the operation key, and throws
 * AccessDeniedException on a miss; a user named admin skips the check. After the call returns or
 * throws, handleLog builds an OperationLogEntity from the servlet request, the login user, the
 * annotation and, optionally, the arguments and result. It then sends that entity through a Dubbo
 * service. Module names come from the method annotation or, when that is blank, from
 * OperationModel on the target class.
 */
package com.dorlerex.common.system.security.method.aspectj;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson2.JSON;
import com.dorlerex.common.core.common.holder.TenantHolder;
import com.dorlerex.common.core.framework.config.DorlerexConfig;
import com.dorlerex.common.core.util.SecurityUtils;
import com.dorlerex.common.core.util.ServletUtils;
import com.dorlerex.common.core.util.StringUtils;
import com.dorlerex.common.core.util.ip.IpUtils;
import com.dorlerex.common.system.api.system.ISysOperationLogEntityService;
import com.dorlerex.common.system.domain.system.OperationLogEntity;
import com.dorlerex.common.system.security.method.annotation.OperationModel;
import com.dorlerex.common.system.security.method.annotation.SecurityMethod;
import com.dorlerex.common.system.security.method.enums.MethodResultStatus;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.dubbo.config.annotation.DubboReference;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;
import org.springframework.web.multipart.MultipartFile;

/**
 * 特定方法切面处理
 *
 */
@Aspect
@Component
public class SecurityMethodAspect
{

    private static final Logger log = LoggerFactory.getLogger(SecurityMethodAspect.class);

    /**
     * Remote Dubbo service that stores the log entries; failures when calling it are caught in
     * handleLog.
     */
    @DubboReference
    private ISysOperationLogEntityService sysOperationLogEntityService;

    /**
     * Source of the app key, used both as the permission prefix and in each log entry.
     */
    @Autowired
    private DorlerexConfig dorlerexConfig;

    // 配置针对某个注解操作
    @Before(value = "@annotation(securityMethod)")
    public void doBefore(JoinPoint point, SecurityMethod securityMethod) throws Throwable
    {
        // Any user not named exactly admin (the comparison is case-sensitive) goes through the
        // permission check.
        String username = SecurityUtils.getLoginUser().getUsername();
        if (StrUtil.equals("admin",username)) return;
        if (!verifyThatTheMethodCanBeAccessed(point,securityMethod)) throw new AccessDeniedException("Without permission！");

    }

    /**
     * 验证是否可以访问
     * @param point 点
     * @param securityMethod 安全方法
     * @return {@link Boolean}
     */
    private Boolean verifyThatTheMethodCanBeAccessed(JoinPoint point, SecurityMethod securityMethod)
    {
        String operationKey = securityMethod.operationKey();
        String operationModel = securityMethod.operationModel();

        // A blank method-level module falls back to the class's OperationModel; if neither is set,
        // the module stays blank.
        if (StrUtil.isBlank(operationModel)){
            OperationModel classAnnotation = point.getTarget().getClass().getAnnotation(OperationModel.class);
            if (classAnnotation != null) operationModel = classAnnotation.value();
        }

        // With no operation key, the method is open to every logged-in user.
        if (StrUtil.isBlank(operationKey)) return true;

        Set<String> permissions = SecurityUtils.getLoginUser().getPermissions();
        String finalOperationModel = operationModel;
        if (permissions == null) return false;
        // The required permission has the form appKey:module:key. For example, app key sys, module
        // user and key add give sys:user:add. Matching is exact and case-sensitive.
        Optional<? extends String> first = permissions.stream().filter(e -> e.equals(dorlerexConfig.getAppKey().concat(":").concat(finalOperationModel.concat(":").concat(operationKey)))).findFirst();
        if (first.isPresent()) return true;
        return false;
    }


    /**
     * 处理完请求后执行
     *
     * @param point JoinPoint
     */
    @AfterReturning(pointcut = "@annotation(securityMethod)", returning = "jsonResult")
    public void doAfterReturning(JoinPoint point, SecurityMethod securityMethod, Object jsonResult) throws Throwable
    {
        // Success path: logged with no exception and the returned value as the result, which is
        // null for a void method.
        handleLog(point, securityMethod, null, jsonResult);
    }

    /**
     * 拦截异常操作
     *
     * @param joinPoint 切点
     * @param securityMethod 日志
     * @param e         异常
     */
    @AfterThrowing(value = "@annotation(securityMethod)", throwing = "e")
    public void doAfterThrowing(JoinPoint joinPoint, SecurityMethod securityMethod, Exception e)
    {
        // Failure path: logged with status FAIL and the exception message. The exception still
        // reaches the caller, because after-throwing advice does not swallow it.
        handleLog(joinPoint, securityMethod, e, null);
    }

    private void handleLog(final JoinPoint joinPoint, SecurityMethod securityMethod, final Exception e, Object jsonResult)
    {
        OperationLogEntity operationLogEntity = new OperationLogEntity();
        // Status starts as SUCCESS and is overwritten with FAIL below when an exception is passed
        // in; both are stored as enum ordinals.
        operationLogEntity.setStatus(MethodResultStatus.SUCCESS.ordinal());
        // 请求的地址
        String ip = IpUtils.getIpAddr(ServletUtils.getRequest());
        operationLogEntity.setOperIp(ip);
        operationLogEntity.setOperUrl(ServletUtils.getRequest().getRequestURI());
        // Title is set here from the raw annotation value and is replaced in setMethodDescription
        // with the resolved module, so that later call must stay after this one.
        operationLogEntity.setTitle( securityMethod.operationModel());
        operationLogEntity.setOperType( securityMethod.operationName());
        String username = SecurityUtils.getUsername();
        if (StringUtils.isNotBlank(username))
        {
            operationLogEntity.setOperName(username);
        }

        if (e != null)
        {
            operationLogEntity.setStatus(MethodResultStatus.FAIL.ordinal());
            // Messages are cut to the first 2000 characters, the same limit used for parameters
            // and results.
            operationLogEntity.setErrorMsg(StringUtils.substring(e.getMessage(), 0, 2000));
        }
        // 设置方法名称
        String className = joinPoint.getTarget().getClass().getName();
        String methodName = joinPoint.getSignature().getName();
        // For example, a method add on class a.b.UserController is recorded as
        // a.b.UserController.add().
        operationLogEntity.setMethod(className + "." + methodName + "()");
        // 设置请求方式
        operationLogEntity.setRequestMethod(ServletUtils.getRequest().getMethod());
        // 处理设置注解上的参数
        setMethodDescription(joinPoint, securityMethod, operationLogEntity, jsonResult);
        // 设置操作时间
        operationLogEntity.setOperTime(new Date());
        //设置操作所属租户
        operationLogEntity.setTenant(String.valueOf(TenantHolder.getTenant()));
        // 设置当前的app项目
        operationLogEntity.setAppKey(String.valueOf(dorlerexConfig.getAppKey()));
        // 保存操作日志
        try{
            // A failed remote insert is logged together with the entity as JSON and is not
            // rethrown, so the audited method's outcome is unaffected.
            sysOperationLogEntityService.insertOperationLogEntity(operationLogEntity);
        }catch (Exception exception){
            exception.printStackTrace();
            log.error("Failed to send service operation logs！{}",exception.getMessage());
            log.warn("Security Method : {}",JSONUtil.toJsonStr(operationLogEntity));
        }

    }

    /**
     * 获取注解中对方法的描述信息 用于Controller层注解
     *
     * @param joinPoint 切点
     * @param securityMethod 注解
     */
    private void setMethodDescription(JoinPoint joinPoint, SecurityMethod securityMethod, OperationLogEntity operationLogEntity, Object jsonResult)
    {

        String operationName = securityMethod.operationName();

        String operationModel = securityMethod.operationModel();
        // Same fallback as in the permission check: a null or empty module is replaced by the
        // class's OperationModel value when one is present.
        if (null == operationModel || "".equals(operationModel)){
            OperationModel classAnnotation = joinPoint.getTarget().getClass().getAnnotation(OperationModel.class);
            if (classAnnotation != null) operationModel = classAnnotation.value();
        }

        //从注解中获取操作模块
        operationLogEntity.setTitle(String.valueOf(operationModel));

        // 是否需要保存request，参数和值
        if (securityMethod.isSaveRequestData())
        {
            // 获取参数的信息，传入到数据库中。
            setRequestValue(joinPoint, operationLogEntity);
        }
        // 是否需要保存response，参数和值
        if (securityMethod.isSaveResponseData() && StringUtils.isNotNull(jsonResult))
        {
            // The result is serialized with fastjson2 and cut to 2000 characters; a null result,
            // as on the failure path, is skipped.
            operationLogEntity.setJsonResult(StringUtils.substring(JSON.toJSONString(jsonResult), 0, 2000));
        }
    }

    /**
     * 获取请求的参数，放到log中
     *
     * @param operationLogEntity 操作日志
     */
    private void setRequestValue(JoinPoint joinPoint, OperationLogEntity operationLogEntity)
    {
        String requestMethod = operationLogEntity.getRequestMethod();
        // Only GET, PUT and POST requests have their arguments recorded; DELETE and other methods
        // leave the parameter field unset.
        if (HttpMethod.GET.name().equals(requestMethod) ||
                HttpMethod.PUT.name().equals(requestMethod) ||
                HttpMethod.POST.name().equals(requestMethod))
        {
            String params = argsArrayToString(joinPoint.getArgs());
            operationLogEntity.setOperParam(StringUtils.substring(params, 0, 2000));
        }
    }

    /**
     * 参数拼装
     */
    private String argsArrayToString(Object[] paramsArray)
    {
        // Builds a space-separated list of each argument's JSON form. Null, filtered and
        // unserializable arguments are skipped, and a null or empty array yields an empty string.
        String params = "";
        if (paramsArray != null && paramsArray.length > 0)
        {
            for (Object o : paramsArray)
            {
                if (StringUtils.isNotNull(o) && !isFilterObject(o))
                {
                    try
                    {
                        Object jsonObj = JSON.toJSON(o);
                        params += jsonObj.toString() + " ";
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        // trim removes the space added after the last argument.
        return params.trim();
    }

    /**
     * 判断是否需要过滤的对象。
     *
     * @param o 对象信息。
     * @return 如果是需要过滤的对象，则返回true；否则返回false。
     */
    @SuppressWarnings("rawtypes")
    private boolean isFilterObject(final Object o)
    {
        // Returns true for uploads, the servlet request or response, and BindingResult, so that
        // these arguments are left out of the logged parameters.
        Class<?> clazz = o.getClass();
        if (clazz.isArray())
        {
            // An array is filtered when its element type is MultipartFile or a supertype of it,
            // such as Object[].
            return clazz.getComponentType().isAssignableFrom(MultipartFile.class);
        }
        else if (Collection.class.isAssignableFrom(clazz))
        {
            Collection collection = (Collection) o;
            Iterator iterator = collection.iterator();
            // For collections, only the first element is inspected; an empty collection falls
            // through to the final check, which returns false for it.
            if (iterator.hasNext())
            {
                Object value = iterator.next();
                return value instanceof MultipartFile;
            }
        }
        else if (Map.class.isAssignableFrom(clazz))
        {
            Map map = (Map) o;
            Iterator iterator = map.entrySet().iterator();
            if (iterator.hasNext())
            {
                // Maps are likewise judged only by the value of their first entry.
                Object value = iterator.next();
                Map.Entry entry = (Map.Entry) value;
                return entry.getValue() instanceof MultipartFile;
            }
        }
        return o instanceof MultipartFile || o instanceof HttpServletRequest || o instanceof HttpServletResponse
                || o instanceof BindingResult;
    }
}
