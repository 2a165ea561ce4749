/*
 * Drives TestApp's controller through MockMvc, which runs each request on the test's own thread.
 * That is why a security context or PageHelper page set here is visible to the controller. The
 * checks cover SearchModel paging and filtering over the t_item rows, and the JSON that
 * GlobalExceptionHandler returns for exceptions and validation failures. They also cover
 * BaseController's helpers and the registered filter that clears leftover paging.
 */
package com.dorlerex.common.core;

import static org.hamcrest.Matchers.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.dorlerex.common.core.common.core.domain.model.LoginUser;
import com.dorlerex.common.core.framework.filters.DuplicatePagingFilter;
import com.github.pagehelper.PageHelper;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * GlobalExceptionHandler, SearchModel paging over HTTP, the paging-clear filter and BaseController
 * through MockMvc and the test controller of TestApp.
 */
@SpringBootTest
@AutoConfigureMockMvc
class WebTest {
    @Autowired
    MockMvc mvc;
    @Autowired
    List<FilterRegistrationBean<?>> registrations;

    ResultActions getUrl(String url) throws Exception {
        return mvc.perform(get(url));
    }

    ResultActions postJson(String url, String body) throws Exception {
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void pageReadsRequestParamsAndReturnsRealTotal() throws Exception {
        // Page 2 of size 2 under "score desc, id asc" yields the third and fourth matches. total
        // is the full match count rather than the page size, and the page sits under rows, with no
        // records key.
        postJson("/t/items?pageNum=2&pageSize=2", "{\"orderBy\":\"score desc,id asc\"}")
                .andExpect(jsonPath("$.total").value(5))
                .andExpect(jsonPath("$.rows[*].itemName", contains("banana", "apricot")))
                .andExpect(jsonPath("$.records").doesNotExist());
        // a name alone sorts ascending; a space may follow the comma
        postJson("/t/items?pageNum=1&pageSize=3", "{\"orderBy\":\"score, id desc\"}")
                .andExpect(jsonPath("$.rows[*].itemName", contains("apple", "apricot", "banana")));
        // With no paging parameters, the in filter on score selects three items and all three come
        // back on one page.
        postJson("/t/items", "{\"fields\":[{\"name\":\"score\",\"queryMethod\":\"in\",\"value\":[20,50]}]}")
                .andExpect(jsonPath("$.total").value(3)).andExpect(jsonPath("$.rows.length()").value(3));
    }

    @Test
    void exceptionsComeBackAsExceptionResult() throws Exception {
        // A ServiceException yields code 500, its own message as msg, the bean's trace id and the
        // cause's message as stack_msg.
        getUrl("/t/err").andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.msg").value("boom"))
                .andExpect(jsonPath("$.traceId").value("t-1"))
                .andExpect(jsonPath("$.stack_msg").value("root cause"));
        // A field name carrying SQL text is rejected as an argument error, and the error names the
        // field.
        postJson("/t/items", "{\"fields\":[{\"name\":\"score) or (1=1\",\"queryMethod\":\"eq\",\"value\":1}]}")
                .andExpect(jsonPath("$.msg").value("方法参数错误"))
                .andExpect(jsonPath("$.stack_msg").value("非法的字段名称: score) or (1=1"));
        // Each validation failure reports the failed constraint's message as stack_msg.
        postJson("/t/form", "{\"name\":\"\"}")
                .andExpect(jsonPath("$.msg").value("校验失败异常")).andExpect(jsonPath("$.stack_msg").value("名称不能为空"));
        postJson("/t/form", "{\"name\":\"n\",\"color\":9}")
                .andExpect(jsonPath("$.msg").value("校验失败异常")).andExpect(jsonPath("$.stack_msg").value("不是有效的枚举值"));
        // With every field valid the form passes, and its name returns as data.
        postJson("/t/form", "{\"name\":\"n\",\"flag\":\"yes\",\"amount\":\"1.5\",\"color\":2}")
                .andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.data").value("n"));
    }

    @Test
    void baseController() throws Exception {
        // startPage took page 3 and size 7 from the query, and the total of 42 passes through
        // unchanged.
        getUrl("/t/page?pageNum=3&pageSize=7").andExpect(jsonPath("$.rows", contains(3, 7)))
                .andExpect(jsonPath("$.total").value(42)).andExpect(jsonPath("$.code").value(200));
        // Without parameters the defaults are page 1 and size 10.
        getUrl("/t/page").andExpect(jsonPath("$.rows", contains(1, 10)));
        getUrl("/t/ajax?rows=1").andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.msg").value("操作成功"));
        getUrl("/t/ajax?rows=0").andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.msg").value("操作失败"));
        // Negative rows take success(), whose result also carries the trace id.
        getUrl("/t/ajax?rows=-1").andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.traceId").value("t-1"));
        // With no authentication getUsername fails and the handler reports the error.
        getUrl("/t/user").andExpect(jsonPath("$.msg").value("获取用户信息异常"));
        LoginUser user = new LoginUser();
        user.setUsername("alice");
        // getUsername reads the name from a LoginUser principal. The finally block clears the
        // thread-local context, so later tests on this thread run unauthenticated.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, List.of()));
        try {
            getUrl("/t/user").andExpect(content().string("alice"));
        } finally {
            SecurityContextHolder.clearContext();
        }
    }

    @Test
    void pagingFilterClearsLeftoverPagingOnEveryUrl() throws Exception {
        assertTrue(registrations.stream().anyMatch(r -> r.getFilter() instanceof DuplicatePagingFilter
                && r.getUrlPatterns().contains("/*")));
        // A page is left on the test thread. It must be gone when the controller runs and still
        // gone afterwards, so the filter clears it before the controller is reached.
        PageHelper.startPage(9, 9);
        getUrl("/t/leftover").andExpect(content().string("null"));
        assertNull(PageHelper.getLocalPage());
    }
}
