/*
 * Spring Boot application for the core tests. It supplies a fixed trace id source, a concrete
 * service over ItemMapper and a controller for WebTest. The controller's endpoints expose
 * BaseController's paging, result and user helpers, the PageHelper thread-local, exception
 * handling and body validation. It takes the service bean by constructor, and SearchModel requests
 * go straight to the service's page method.
 */
package com.dorlerex.common.core;

import com.dorlerex.common.core.common.core.controller.BaseController;
import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.mp.BaseMpServiceImpl;
import com.dorlerex.common.core.common.core.mp.SearchModel;
import com.dorlerex.common.core.common.core.page.TableDataInfo;
import com.dorlerex.common.core.common.core.validator.ValidBool;
import com.dorlerex.common.core.common.core.validator.ValidDouble;
import com.dorlerex.common.core.common.core.validator.ValidEnum;
import com.dorlerex.common.core.common.exception.ServiceException;
import com.dorlerex.common.core.mapper.ItemMapper;
import com.dorlerex.common.core.mapper.ItemMapper.Item;
import com.dorlerex.common.core.service.IGetTraceId;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import javax.validation.constraints.NotBlank;
import lombok.Data;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.*;

/** Test application: the core beans plus a trace id source, an async probe and a controller. */
@SpringBootApplication
public class TestApp {
    public enum Color {
        RED(1), BLUE(2);
        private final Integer value;
        Color(Integer value) { this.value = value; }
        public Integer getValue() { return value; }
    }

    /**
     * Every field except name is typed Object, so the JSON body can carry strings or numbers and
     * the custom validators decide what is valid; WebTest sends "yes" and "1.5" as strings and
     * both pass.
     */
    @Data
    public static class Form {
        @NotBlank(message = "名称不能为空")
        private String name;
        @ValidBool
        private Object flag;
        @ValidDouble
        private Object amount;
        @ValidEnum(Color.class)
        private Object color;
    }

    @Bean
    public IGetTraceId traceIdSource() {
        // Constant trace id, so WebTest can expect "t-1" in the traceId of error and success
        // results.
        return () -> "t-1";
    }

    @Bean
    public BaseMpServiceImpl<ItemMapper, Item> itemService() {
        // The empty anonymous subclass records ItemMapper and Item as its superclass's type
        // arguments, which reflection can read at runtime.
        return new BaseMpServiceImpl<ItemMapper, Item>() { };
    }

    @Component
    public static class AsyncProbe {
        @Async
        public CompletableFuture<String> threadName() {
            return CompletableFuture.completedFuture(Thread.currentThread().getName());
        }
    }

    @RestController
    @RequestMapping("/t")
    public static class TestController extends BaseController {
        private final BaseMpServiceImpl<ItemMapper, Item> itemService;

        public TestController(BaseMpServiceImpl<ItemMapper, Item> itemService) { this.itemService = itemService; }

        @PostMapping("/items")
        public Map<String, Object> items(@RequestBody SearchModel<Item> model) { return itemService.page(model); }

        @GetMapping("/page")
        public TableDataInfo page() {
            // startPage reads pageNum and pageSize from the request into PageHelper's thread-local
            // page. That page is read straight back and returned as the rows, with a fixed total
            // of 42.
            startPage();
            Page<?> p = PageHelper.getLocalPage();
            return getDataTable(List.of(p.getPageNum(), p.getPageSize()), 42);
        }

        @GetMapping("/leftover")
        public String leftover() { return String.valueOf(PageHelper.getLocalPage()); }

        @GetMapping("/ajax")
        public AjaxResult ajax(@RequestParam int rows) { return rows < 0 ? success() : toAjax(rows); }

        @GetMapping("/user")
        public String user() { return getUsername(); }

        @GetMapping("/err")
        public String err() { throw new ServiceException("boom", new IllegalStateException("root cause")); }

        @PostMapping("/form")
        public AjaxResult form(@Validated @RequestBody Form form) { return AjaxResult.successData(form.getName()); }
    }
}
