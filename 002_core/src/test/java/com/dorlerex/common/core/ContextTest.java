/*
 * Boots the test application with an H2-backed Item table and checks several core pieces together.
 * It covers AjaxResult filling traceId from a bean or with an empty string, and SearchModel
 * conditions and order clauses run through BaseMpServiceImpl. It also covers the three validator
 * annotations, the async pool's thread names and the Jackson builder's time zone. Two tests change
 * static state, the SpringUtils bean factory and the JVM default time zone, and restore it in
 * finally blocks so that other tests in the same JVM see it unchanged.
 */
package com.dorlerex.common.core;

import static com.dorlerex.common.core.common.core.mp.QueryMethod.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorlerex.common.core.TestApp.Form;
import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.domain.ExceptionResult;
import com.dorlerex.common.core.common.core.mp.BaseMpServiceImpl;
import com.dorlerex.common.core.common.core.mp.Field;
import com.dorlerex.common.core.common.core.mp.QueryMethod;
import com.dorlerex.common.core.common.core.mp.SearchModel;
import com.dorlerex.common.core.mapper.ItemMapper;
import com.dorlerex.common.core.mapper.ItemMapper.Item;
import com.dorlerex.common.core.util.spring.SpringUtils;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * AjaxResult traceId, SearchModel conditions against H2, the validators, the async pool and Jackson
 * time zone.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ContextTest {
    @Autowired
    BaseMpServiceImpl<ItemMapper, Item> items;
    @Autowired
    Validator validator;
    @Autowired
    TestApp.AsyncProbe asyncProbe;
    @Autowired
    ApplicationContext ctx;

    @Test
    void ajaxResultCarriesTraceIdOfTheBeanOrEmptyWithoutSpring() throws Exception {
        // In this context the traceId is "t-1", and successData yields code 200, the default
        // message and the data.
        assertEquals(Map.of("traceId", "t-1", "code", 200, "msg", "操作成功", "data", List.of(1)),
                AjaxResult.successData(List.of(1)));
        // successMsg leaves out the data key entirely, rather than mapping it to null.
        assertFalse(AjaxResult.successMsg("m").containsKey(AjaxResult.DATA_TAG));
        AjaxResult error = AjaxResult.error(404, "nf", "st");
        assertTrue(error instanceof ExceptionResult);
        // The TreeMap sorts the keys so the string comparison does not depend on map order. An
        // error result carries stack_msg and a null data entry.
        assertEquals("{code=404, data=null, msg=nf, stack_msg=st, traceId=t-1}", new TreeMap<>(error).toString());
        // Reflection clears SpringUtils' static factory to act as if Spring were absent, so
        // AjaxResult can find no trace bean and puts "" in traceId.
        java.lang.reflect.Field bf = SpringUtils.class.getDeclaredField("beanFactory");
        bf.setAccessible(true);
        Object saved = bf.get(null);
        bf.set(null, null);
        try {
            assertEquals("", AjaxResult.success().get(AjaxResult.TRACE_ID));
        } finally {
            bf.set(null, saved);
        }
    }

    /**
     * Builds one condition from a column name, a query method and a value.
     */
    static Field f(String name, QueryMethod method, Object value) {
        Field field = new Field();
        field.setName(name);
        field.setQueryMethod(method);
        field.setValue(value);
        return field;
    }

    /**
     * Runs the conditions through the service and returns the item names in result order.
     */
    List<String> names(String orderBy, Field... fields) {
        SearchModel<Item> model = new SearchModel<>();
        model.setFields(List.of(fields));
        model.setOrderBy(orderBy);
        return items.list(model).stream().map(Item::getItemName).collect(Collectors.toList());
    }

    @Test
    void searchModelConditionsAndOrder() {
        assertEquals(List.of("banana"), names("id asc", f("item_name", eq, "banana")));
        // like matches the substring, so "ap" finds apple and apricot.
        assertEquals(List.of("apple", "apricot"), names("id asc", f("item_name", like, "ap")));
        assertEquals(List.of("cherry", "date"), names("id asc", f("score", ge, 30)));
        // Together with the lt and gt cases, this pins banana and apricot at exactly 20: both are
        // at most 20 but neither is below 20.
        assertEquals(List.of("apple", "banana", "apricot"), names("id asc", f("score", le, 20)));
        assertEquals(List.of("cherry", "date"), names("id asc", f("score", gt, 20)));
        assertEquals(List.of("apple"), names("id asc", f("score", lt, 20)));
        assertEquals(List.of("apple", "date"), names("id asc", f("id", in, List.of(1, 5))));
        // Several fields combine with AND. apricot is the only "ap" item above 10, which means
        // apple scores at most 10.
        assertEquals(List.of("apricot"), names(null, f("item_name", like, "ap"), f("score", gt, 10)));
        // Clauses are comma-separated and the property name itemName is accepted. banana and
        // apricot tie at 20, so itemName asc puts apricot first.
        assertEquals(List.of("date", "cherry", "apricot", "banana", "apple"), names("score desc,itemName asc"));
        // A column name containing SQL syntax is refused with IllegalArgumentException instead of
        // being run.
        assertThrows(IllegalArgumentException.class, () -> names(null, f("score) or (1=1", eq, 1)));
        // An order clause containing a quote and a comment marker is refused the same way.
        assertThrows(IllegalArgumentException.class, () -> names("id'-- asc"));
    }

    static Form form(Object flag, Object amount, Object color) {
        Form form = new Form();
        form.setName("n");
        form.setFlag(flag);
        form.setAmount(amount);
        form.setColor(color);
        return form;
    }

    @Test
    void validators() {
        assertTrue(validator.validate(form(false, "2.5", 1)).isEmpty());
        // A form whose checked values are all null has no violations, so null passes all three
        // validators.
        assertTrue(validator.validate(form(null, null, null)).isEmpty());
        Set<String> messages = validator.validate(form("abc", "x1", 9)).stream()
                .map(ConstraintViolation::getMessage).collect(Collectors.toSet());
        // Each bad value yields exactly one violation, carrying its annotation's default message.
        assertEquals(Set.of("不是有效的布尔值", "不是有效的浮点数", "不是有效的枚举值"), messages);
    }

    @Test
    void asyncPoolAndJacksonTimeZone() throws Exception {
        // The @Async probe reports its thread name, which must carry the pool's "dorlerex-Async-"
        // prefix.
        assertTrue(asyncProbe.threadName().get(5, TimeUnit.SECONDS).startsWith("dorlerex-Async-"));
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            // With the default zone set to GMT+08:00, new Date(0) is written as 08:00 with a
            // +08:00 offset, so the mapper built here follows the JVM default zone.
            String json = ctx.getBean(Jackson2ObjectMapperBuilder.class).build().writeValueAsString(new Date(0));
            assertEquals("\"1970-01-01T08:00:00.000+08:00\"", json);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
