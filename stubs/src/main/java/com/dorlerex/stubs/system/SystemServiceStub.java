package com.dorlerex.stubs.system;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;
import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.PageDomain;

import java.util.*;

import org.apache.dubbo.config.spring.context.annotation.EnableDubbo;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;

/**
 * Stand-in for the platform's system service and its sign-in: Spring Boot + Dubbo application exporting the
 * in-memory providers of {@link SystemProviders} and {@link ApproveFlowProviders}, serving {@link LoginStub}.
 */
@EnableDubbo
@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class, MybatisPlusAutoConfiguration.class})
public class SystemServiceStub {
    /** Query fields whose stored value goes by another name. */
    private static final Map<String, String> ALIAS = Map.of("createdBy", "startedBy", "taskAssignee", "assignee",
            "startedBefore", "startTime", "startedAfter", "startTime",
            "taskCompletedBefore", "endTime", "taskCompletedAfter", "endTime");

    public static void main(String[] args) {
        SpringApplication.run(SystemServiceStub.class, args);
    }

    /** Whether the row holds each non-null query field (equal, contained, or within a …Before/…After date); else in its "variables". */
    static boolean match(Map<String, Object> row, Object query) {
        for (Map.Entry<String, Object> e : BeanUtil.beanToMap(query, false, true).entrySet()) {
            String k = ALIAS.getOrDefault(e.getKey(), e.getKey());
            Object v = e.getValue();
            Object have = row.containsKey(k) ? row.get(k) : ((Map<?, ?>) row.getOrDefault("variables", Map.of())).get(k);
            if (v instanceof Collection) {
                continue;
            }
            boolean ok = e.getKey().endsWith("Before") ? have != null && !((Date) have).after((Date) v)
                    : e.getKey().endsWith("After") ? have != null && !((Date) have).before((Date) v)
                    : have instanceof Collection ? ((Collection<?>) have).contains(v)
                    : String.valueOf(v).equals(String.valueOf(have));
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** The page of rows asked for, with the total of all of them. */
    static AjaxResult table(List<?> rows, PageDomain page) {
        int from = Math.min(rows.size(), (page.getPageNum() - 1) * page.getPageSize());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", (long) rows.size());
        data.put("rows", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + page.getPageSize()))));
        return ok(data);
    }

    /** Success result without traceId: the caller's AjaxResult constructor puts the caller's trace on reading it. */
    static AjaxResult ok(Object data) {
        AjaxResult result = AjaxResult.successData(data);
        result.remove(AjaxResult.TRACE_ID);
        return result;
    }

    /** Error result (500, msg) as in {@link #ok}; not AjaxResult.error's ExceptionResult, which Dubbo can't rebuild (no no-arg constructor). */
    static AjaxResult err(String msg) {
        AjaxResult<?> result = new AjaxResult<>(500, msg);
        result.remove(AjaxResult.TRACE_ID);
        return result;
    }
}
