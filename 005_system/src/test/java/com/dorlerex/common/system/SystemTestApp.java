package com.dorlerex.common.system;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.domain.model.LoginUser;
import com.dorlerex.common.core.common.exception.ServiceException;
import com.dorlerex.common.system.api.approveflow.ActivitiHistoryService;
import com.dorlerex.common.system.api.approveflow.ProcessDefinitionService;
import com.dorlerex.common.system.api.approveflow.ProcessInstanceService;
import com.dorlerex.common.system.api.approveflow.ProcessTaskService;
import com.dorlerex.common.system.api.system.DorlerexSecurityMethodService;
import com.dorlerex.common.system.api.system.DorlerexSysTypeTreeService;
import com.dorlerex.common.system.api.system.DorlerexTenantService;
import com.dorlerex.common.system.api.system.ISysDictDataService;
import com.dorlerex.common.system.api.system.ISysDictTypeService;
import com.dorlerex.common.system.api.system.ISysOperationLogEntityService;
import com.dorlerex.common.system.domain.system.DorlerexTypeTree;
import com.dorlerex.common.system.domain.system.OperationMethod;
import com.dorlerex.common.system.security.config.SecurityConfigService;
import com.dorlerex.common.system.security.method.annotation.OperationModel;
import com.dorlerex.common.system.security.method.annotation.SecurityMethod;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.dubbo.config.annotation.DubboService;
import org.apache.dubbo.config.spring.context.annotation.EnableDubbo;
import org.apache.dubbo.rpc.RpcContext;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The app under test, plus providers of the system API interfaces exported over Dubbo in this JVM:
 * each provider records its calls (arguments, the login it saw, the protocol it was reached by).
 */
@EnableDubbo
@SpringBootApplication(scanBasePackages = "com.dorlerex.common")
public class SystemTestApp {
    /**
     * args is null for a no-argument method, as with any JDK proxy; user is null when no
     * authentication is present.
     */
    public record Call(Object[] args, String user, String protocol) {
    }

    /**
     * Static and shared by all tests; a later call to the same method name replaces the earlier
     * entry.
     */
    public static final Map<String, Call> CALLS = new ConcurrentHashMap<>();

    /**
     * Node 1 has parent 9, which is not in the map; node 2 has parent 0; node 3 is under 2, and
     * node 4 is under 3.
     */
    static final Map<Long, DorlerexTypeTree> TYPES = Map.of(1L, type(1L, 9L, "application_app1"),
            2L, type(2L, 0L, "application"), 3L, type(3L, 2L, "dataSource"), 4L, type(4L, 3L, "dataSource"));

    @SuppressWarnings("unchecked")
    static <T> T provider(Class<T> api, Map<String, Function<Object[], Object>> answers) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, (proxy, method, args) -> {
            // Object methods are answered locally, so equals, hashCode and toString are not
            // recorded and need no RPC context; toString returns the interface name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : api.getName();
            }
            // Read on the thread serving the call, so the recorded user is whatever login reached
            // the provider's side; the principal is cast to LoginUser.
            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            CALLS.put(method.getName(), new Call(args, auth == null ? null : ((LoginUser) auth.getPrincipal()).getUsername(),
                    RpcContext.getServiceContext().getUrl().getProtocol()));
            Class<?> type = method.getReturnType();
            // Without a canned answer, the default is a successful AjaxResult, an empty mutable
            // list, 1 for int, false for boolean, and null for anything else.
            return answers.containsKey(method.getName()) ? answers.get(method.getName()).apply(args)
                    : type == AjaxResult.class ? AjaxResult.success() : type == List.class ? new ArrayList<>()
                    : type == int.class ? 1 : type == boolean.class ? false : null;
        });
    }

    static DorlerexTypeTree type(Long id, Long parentId, String type) {
        DorlerexTypeTree tree = new DorlerexTypeTree();
        tree.setId(id);
        tree.setParentId(parentId);
        tree.setType(type);
        return tree;
    }

    @Bean
    public SecurityConfigService openUrls() {
        // Makes /test/open reachable without a token.
        return () -> List.of("/test/open");
    }

    @Bean
    @DubboService
    public ISysDictDataService dictDataProvider() {
        // Echoes the query twice, so list callers see a total of 2.
        return provider(ISysDictDataService.class, Map.of("selectDictDataList", a -> new ArrayList<>(List.of(a[0], a[0]))));
    }

    @Bean
    @DubboService
    public ISysDictTypeService dictTypeProvider() {
        return provider(ISysDictTypeService.class, Map.of());
    }

    @Bean
    @DubboService
    public DorlerexTenantService tenantProvider() {
        // Derives the id from the key: testApp gives id-of-testApp.
        return provider(DorlerexTenantService.class, Map.of("selectTenantAppId", a -> "id-of-" + a[0]));
    }

    @Bean
    @DubboService
    public DorlerexSysTypeTreeService typeTreeProvider() {
        // hasChildByTypeId is true when any node has the given id as parent: 3 gives true because
        // of node 4, while 4 gives false.
        return provider(DorlerexSysTypeTreeService.class, Map.of("selectTypeById", a -> TYPES.get(a[0]),
                "hasChildByTypeId", a -> TYPES.values().stream().anyMatch(t -> t.getParentId().equals(a[0]))));
    }

    @Bean
    @DubboService
    public ProcessDefinitionService processDefinitionProvider() {
        return provider(ProcessDefinitionService.class, Map.of());
    }

    @Bean
    @DubboService
    public ProcessInstanceService processInstanceProvider() {
        return provider(ProcessInstanceService.class, Map.of());
    }

    @Bean
    @DubboService
    public ProcessTaskService processTaskProvider() {
        return provider(ProcessTaskService.class, Map.of());
    }

    @Bean
    @DubboService
    public ActivitiHistoryService activitiHistoryProvider() {
        return provider(ActivitiHistoryService.class, Map.of());
    }

    @Bean
    @DubboService
    public ISysOperationLogEntityService operationLogProvider() {
        return provider(ISysOperationLogEntityService.class, Map.of());
    }

    /** Another app's secured methods, exported under its own app key as this app exports its own. */
    @Bean
    @DubboService(group = "otherApp")
    public DorlerexSecurityMethodService otherAppMethods() {
        // The single entry has app key otherApp, model 报表 and operation key export, which the list
        // shows as otherApp:报表:export.
        return provider(DorlerexSecurityMethodService.class, Map.of("getOperationLogMethodDesc",
                a -> new ArrayList<>(List.of(new OperationMethod("otherApp", "报表", "导出", "export")))));
    }

    /**
     * The model name 测试 becomes the middle part of each permission key and the title of the
     * operation log.
     */
    @RestController
    @RequestMapping("/test")
    @OperationModel("测试")
    public static class TestController {
        @GetMapping("/open")
        public AjaxResult open() {
            return AjaxResult.success();
        }

        @SecurityMethod(operationKey = "run", operationName = "运行")
        @GetMapping("/run")
        public AjaxResult run() {
            // The test reads this message to tell an allowed call from a refused one.
            return AjaxResult.successMsg("ran");
        }

        @SecurityMethod(operationKey = "fail", operationName = "失败")
        @GetMapping("/fail")
        public AjaxResult fail() {
            // The test expects "boom" both in the response message and in the operation log's
            // error message, with status 1.
            throw new ServiceException("boom");
        }
    }
}
