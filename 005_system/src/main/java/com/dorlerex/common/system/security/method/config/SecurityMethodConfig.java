/*
 * Gathers every method marked with SecurityMethod across the Spring singletons and publishes that
 * list remotely over Dubbo. Once all singletons exist, each bean is scanned and every annotated
 * method with a non-blank operation key becomes an OperationMethod in the static holder list.
 * After that scan, the DorlerexSecurityMethodServiceImpl bean is exported as a remote service
 * grouped by this application's app key, and it answers calls by returning that same holder list.
 */
package com.dorlerex.common.system.security.method.config;

import cn.hutool.core.util.StrUtil;

import com.dorlerex.common.core.framework.config.DorlerexConfig;
import com.dorlerex.common.core.util.spring.SpringUtils;
import com.dorlerex.common.system.api.system.DorlerexSecurityMethodService;
import com.dorlerex.common.system.domain.system.OperationMethod;
import com.dorlerex.common.system.security.method.annotation.OperationModel;
import com.dorlerex.common.system.security.method.annotation.SecurityMethod;
import com.dorlerex.common.system.security.method.service.DorlerexSecurityMethodServiceImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.dubbo.config.ServiceConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.MethodIntrospector;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;

@Component
public class SecurityMethodConfig
        implements ApplicationContextAware,
        SmartInitializingSingleton {
    private static final Logger log = LoggerFactory.getLogger(SecurityMethodConfig.class);
    /**
     * Shared list that the exported service returns directly. Entries are only appended, one per
     * qualifying annotated method, with no check for duplicates.
     */
    public static List<OperationMethod> holder = new ArrayList<>();
    private ApplicationContext applicationContext;
    @Autowired
    private DorlerexConfig dorlerexConfig;
    @Value("${dubbo.registry.address}")
    String dubboRegistryAddress;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * Scanning runs before the export, so the holder list is already filled when the remote
     * service becomes reachable.
     */
    @Override
    public void afterSingletonsInstantiated() {
        initOperationMethodServiceImpl();
        initDubboServiceImpl();
    }

    private void initOperationMethodServiceImpl() {
        // Only singleton bean names are requested (includeNonSingletons is false), but eager init
        // is allowed, so lazy singletons get created here as well.
        final String[] beanDefinitionNames = applicationContext.getBeanNamesForType(Object.class, false, true);

        for (String beanDefinitionName : beanDefinitionNames) {
            Object bean = applicationContext.getBean(beanDefinitionName);

            Map<Method, SecurityMethod> annotatedMethods = null;
            // findMergedAnnotation also finds SecurityMethod when it is used as a meta-annotation.
            // Methods without it return null, and selectMethods leaves those out of the map.
            try {
                annotatedMethods = MethodIntrospector.selectMethods(bean.getClass(),
                        new MethodIntrospector.MetadataLookup<SecurityMethod>() {
                    @Override
                    public SecurityMethod inspect(Method method) {
                        return AnnotatedElementUtils.findMergedAnnotation(method, SecurityMethod.class);
                    }
                });
            } catch (Throwable ex) {
                log.error("OperationLog注解解析异常，类名[" + beanDefinitionName + "].", ex);
            }

            if (annotatedMethods == null || annotatedMethods.isEmpty()) {
                continue;
            }

            for (Map.Entry<Method, SecurityMethod> methodOperationLogEntry : annotatedMethods.entrySet()) {
                Method executeMethod = methodOperationLogEntry.getKey();
                SecurityMethod securityMethod = methodOperationLogEntry.getValue();

                // Methods whose operation key is null, empty or only whitespace are ignored and
                // never reach the holder list.
                if (StrUtil.isBlank(securityMethod.operationKey())) {
                    continue;
                } else {
                    registerOperationMethod(executeMethod, securityMethod);
                }
            }
        }
    }

    private void initDubboServiceImpl() {
        ServiceConfig<DorlerexSecurityMethodServiceImpl> serviceConfig = new ServiceConfig();
        serviceConfig.setInterface(DorlerexSecurityMethodService.class);
        // The implementation comes from the Spring context, so it must be a bean by this point.
        // The group is the app key, so each application exports its own copy of the interface.
        serviceConfig.setRef(SpringUtils.getBean(DorlerexSecurityMethodServiceImpl.class));
        serviceConfig.setGroup(dorlerexConfig.getAppKey());
        serviceConfig.setId("DorlerexSecurityMethodService");
        serviceConfig.setScope("remote");
        serviceConfig.export();
    }

    private void registerOperationMethod(Method executeMethod, SecurityMethod securityMethod) {
        String operationKey = securityMethod.operationKey();
        String operationName = securityMethod.operationName();
        String operationModel = securityMethod.operationModel();
        String appKey = dorlerexConfig.getAppKey();
        // If the method gives no operation model, the class-level OperationModel of the declaring
        // class is used. For example, operationModel "" on a class marked @OperationModel("order")
        // gives "order". If the class has no such annotation, the model stays empty.
        if (null == operationModel || "".equals(operationModel)) {
            OperationModel classAnnotation = executeMethod.getDeclaringClass().getAnnotation(OperationModel.class);
            if (classAnnotation != null) {
                operationModel = classAnnotation.value();
            }
        }
        OperationMethod operationMethod = new OperationMethod(appKey, operationModel, operationName, operationKey);
        holder.add(operationMethod);
    }
}
