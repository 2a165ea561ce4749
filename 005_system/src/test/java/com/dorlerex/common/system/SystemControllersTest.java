/*
 * Runs the system controllers in a full Spring context through MockMvc. Each test writes a login
 * straight into Redis and calls endpoints with its token. It then reads SystemTestApp.CALLS to see
 * which arguments, user and protocol reached the Dubbo providers. CALLS keeps only the latest call
 * for each method name, so a test checks arguments right after a call, or removes the entry first
 * to prove a call never happened. Tokens created during a test are deleted from Redis after it
 * runs.
 */
package com.dorlerex.common.system;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.endsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dorlerex.common.core.common.core.domain.entity.SysDictData;
import com.dorlerex.common.core.common.core.domain.model.LoginUser;
import com.dorlerex.common.core.common.core.page.PageDomain;
import com.dorlerex.common.system.domain.approveflow.ActivitiRequestBaseEntity;
import com.dorlerex.common.system.domain.system.DorlerexTypeTree;
import com.dorlerex.common.system.domain.system.OperationLogEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The system controllers as Spring joins them: token login from Redis, method security, and the
 * system service reached over Dubbo (providers in {@link SystemTestApp}).
 */
@SpringBootTest(classes = SystemTestApp.class)
@AutoConfigureMockMvc
class SystemControllersTest {
    @Autowired
    MockMvc mvc;

    @Resource(name = "redisTemplate")
    RedisTemplate<Object, Object> redisTemplate;

    /**
     * JUnit creates a fresh instance for each test method, so this list holds only the current
     * test's tokens.
     */
    final List<String> tokens = new ArrayList<>();

    @AfterEach
    void logout() {
        // Removes the Redis keys so logins cannot leak into later tests.
        tokens.forEach(token -> redisTemplate.delete("login_tokens:" + token));
    }

    /** Writes a login as the sign-in does and returns its token. */
    String login(String username, long minutes, String... permissions) {
        // The stored expiry and the Redis TTL use the same minutes, as TokenService does when it
        // refreshes a login.
        LoginUser user = new LoginUser();
        user.setUsername(username);
        user.setToken(UUID.randomUUID().toString());
        // Set.of rejects duplicates, so each permission passed in must be distinct.
        user.setPermissions(Set.of(permissions));
        user.setExpireTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes));
        redisTemplate.opsForValue().set("login_tokens:" + user.getToken(), user, minutes, TimeUnit.MINUTES);
        tokens.add(user.getToken());
        return user.getToken();
    }

    ResultActions call(String token, MockHttpServletRequestBuilder request, String body) throws Exception {
        // Always sends the Bearer prefix and a JSON content type, even when the body is empty.
        return mvc.perform(request.header("Authorization", "Bearer " + token)
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    Object[] args(String method) {
        // Arguments of the latest recorded call to that method; fails if the method has not been
        // called.
        return SystemTestApp.CALLS.get(method).args();
    }

    @Test
    void dictionaryListAddRemove() throws Exception {
        // alice has no permissions, so list, add and delete pass without any permission check.
        String token = login("alice", 60);
        // The provider answers with the query object twice, so total is 2 and the first row echoes
        // the posted dictType.
        call(token, post("/system/dict/data/list?pageNum=1&pageSize=10"), "{\"dictType\":\"sex\"}")
                .andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[0].dictType").value("sex"));
        // The controller stamps the query with the app key before the remote call.
        assertThat(((SysDictData) args("selectDictDataList")[0]).getAppKey()).isEqualTo("testApp");

        call(token, post("/system/dict/data"), "{\"dictLabel\":\"男\",\"dictValue\":\"1\",\"dictType\":\"sex\"}")
                .andExpect(jsonPath("$.code").value(200));
        SysDictData added = (SysDictData) args("insertDictData")[0];
        // createBy comes from the login's username.
        assertThat(added.getCreateBy()).isEqualTo("alice");
        // The tenant provider answers "id-of-" plus the app key, so testApp becomes id-of-testApp.
        assertThat(added.getTenantApplicationId()).isEqualTo("id-of-testApp");

        call(token, delete("/system/dict/data/3,4"), "").andExpect(jsonPath("$.code").value(200));
        // The path "3,4" arrives at the provider as a Long array of 3 and 4.
        assertThat((Long[]) args("deleteDictDataByIds")[0]).containsExactly(3L, 4L);
    }

    @Test
    void dictionaryExportNeedsItsPermission() throws Exception {
        // Without the permission, the denial comes back as a JSON body with code 500 and not as an
        // HTTP 403.
        call(login("bob", 60), get("/system/dict/data/export"), "")
                .andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.msg").value("Access is denied"));
        call(login("carol", 60, "system:dict:export"), get("/system/dict/data/export"), "")
                .andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.msg", endsWith("_字典数据.xlsx")));
        // like the list, the export asks only for this app's entries
        assertThat(((SysDictData) args("selectDictDataList")[0]).getAppKey()).isEqualTo("testApp");
    }

    @Test
    void typeTreeRemovalRules() throws Exception {
        String token = login("alice", 60);
        // Clearing the entry lets the assertion further down prove that none of the refused
        // deletes reached the provider.
        SystemTestApp.CALLS.remove("deleteTypeById");
        // Type 1 is an application_app1 node, so removing it is refused and applications must be
        // deleted instead.
        call(token, delete("/sys/type/1"), "").andExpect(jsonPath("$.msg").value("请删除应用来删除分类"));
        // Type 2 has parent 0, which makes it a root.
        call(token, delete("/sys/type/2"), "").andExpect(jsonPath("$.msg").value("根分类,不允许删除"));
        // Type 3 is the parent of type 4.
        call(token, delete("/sys/type/3"), "").andExpect(jsonPath("$.msg").value("存在下级,不允许删除"));
        assertThat(SystemTestApp.CALLS).doesNotContainKey("deleteTypeById");
        // Type 4 is a dataSource leaf whose parent is not a root, so only this delete reaches the
        // provider.
        call(token, delete("/sys/type/4"), "").andExpect(jsonPath("$.code").value(200));
        assertThat(args("deleteTypeById")).containsExactly(4L);
    }

    @Test
    void typeTreeAddAndEditTakeTheParentsType() throws Exception {
        String token = login("alice", 60);
        // Parent 3 is a dataSource node, so the posted type "other" is replaced by dataSource.
        call(token, post("/sys/type"), "{\"name\":\"n\",\"parentId\":3,\"type\":\"other\"}").andExpect(jsonPath("$.code").value(200));
        DorlerexTypeTree added = (DorlerexTypeTree) args("insertType")[0];
        assertThat(added.getType()).isEqualTo("dataSource");
        assertThat(added.getCreateUser()).isEqualTo("alice");
        // The new node's tenant is "system" and its creator is the login's user.
        assertThat(added.getTenant()).isEqualTo("system");
        // Editing also takes the parent's type, here application_app1 from node 1.
        call(token, put("/sys/type"), "{\"id\":5,\"parentId\":1,\"type\":\"other\"}").andExpect(jsonPath("$.code").value(200));
        assertThat(((DorlerexTypeTree) args("updateType")[0]).getType()).isEqualTo("application_app1");
    }

    @Test
    void approveflowControllersPassPageAndBody() throws Exception {
        String token = login("alice", 60);
        String body = "{\"tenantKey\":\"t1\",\"appKey\":\"a1\"}";
        // Each pair is an endpoint and the provider method it calls.
        String[][] calls = {{"/processDefinition/list", "list"}, {"/processInstance/list", "getProcessInstanceList"},
                {"/task/list", "groupTaskList"}, {"/activitiHistory/getInstances", "getInstances"}};
        for (String[] c : calls) {
            call(token, post(c[0] + "?pageNum=3&pageSize=7"), body).andExpect(jsonPath("$.code").value(200));
            PageDomain page = (PageDomain) args(c[1])[0];
            // Query parameters become the PageDomain passed as the first argument, and the JSON
            // body becomes the second.
            assertThat(List.of(page.getPageNum(), page.getPageSize())).as(c[0]).containsExactly(3, 7);
            assertThat(((ActivitiRequestBaseEntity) args(c[1])[1]).getTenantKey()).as(c[0]).isEqualTo("t1");
        }
    }

    @Test
    void blankRequiredFieldIsRefused() throws Exception {
        // Cleared so the final assertion shows that validation stopped the request before the
        // remote call.
        SystemTestApp.CALLS.remove("startProcessInstance");
        call(login("alice", 60), post("/processInstance/startProcessInstance"),
                "{\"tenantKey\":\"t1\",\"appKey\":\"a1\",\"processDefinitionKey\":\"p\",\"busKey\":\" \"}")
                .andExpect(jsonPath("$.msg").value("校验失败异常")).andExpect(jsonPath("$.stack_msg").value("busKey 不能为空!"));
        assertThat(SystemTestApp.CALLS).doesNotContainKey("startProcessInstance");
    }

    @Test
    void tokenRequiredExceptOnOpenUrls() throws Exception {
        // Without a header, the entry point in SecurityConfig answers with status 401 and code
        // 401.
        mvc.perform(get("/system/dict/data/type/sex")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.code").value(401));
        // A well-formed token with no Redis entry is treated the same as a missing token.
        call("no-such-login", get("/system/dict/data/type/sex"), "").andExpect(status().isUnauthorized());
        // /test/open is opened by the SecurityConfigService bean in SystemTestApp.
        mvc.perform(get("/test/open")).andExpect(status().isOk()).andExpect(jsonPath("$.code").value(200));
    }

    @Test
    void securityMethodAllowDenyAdminAndOperationLog() throws Exception {
        // The permission needed is appKey:model:operationKey, here testApp:测试:run.
        call(login("bob", 60, "testApp:测试:run", "testApp:测试:fail"), get("/test/run"), "").andExpect(jsonPath("$.msg").value("ran"));
        OperationLogEntity log = (OperationLogEntity) args("insertOperationLogEntity")[0];
        // A successful call is logged with status 0, the user, the model as title, the operation
        // name as type, and the URL.
        assertThat(List.of(log.getStatus(), log.getOperName(), log.getTitle(), log.getOperType(), log.getOperUrl()))
                .containsExactly(0, "bob", "测试", "运行", "/test/run");

        // The same model and key under another app key do not grant access.
        call(login("carol", 60, "otherApp:测试:run"), get("/test/run"), "").andExpect(jsonPath("$.msg").value("Without permission！"));
        // admin needs no permission; the token may come without "Bearer "
        mvc.perform(get("/test/run").header("Authorization", login("admin", 60))).andExpect(jsonPath("$.msg").value("ran"));

        // The controller's exception message comes back in the response body.
        call(login("bob", 60, "testApp:测试:fail"), get("/test/fail"), "").andExpect(jsonPath("$.msg").value("boom"));
        log = (OperationLogEntity) args("insertOperationLogEntity")[0];
        // A failed call is logged with status 1 and the exception message.
        assertThat(List.of(log.getStatus(), log.getErrorMsg(), log.getOperUrl())).containsExactly(1, "boom", "/test/fail");
    }

    @Test
    void securityMethodListWithAndWithoutAppKey() throws Exception {
        String token = login("alice", 60);
        // Without appKey, the list combines this app's secured methods with those exported by the
        // otherApp provider group.
        call(token, get("/system/securityMethod/list"), "").andExpect(jsonPath("$.data[*].operationKey",
                containsInAnyOrder("testApp:测试:run", "testApp:测试:fail", "otherApp:报表:export")));
        // With appKey=testApp, only this app's keys remain.
        call(token, get("/system/securityMethod/list?appKey=testApp"), "").andExpect(jsonPath("$.data[*].operationKey",
                containsInAnyOrder("testApp:测试:run", "testApp:测试:fail")));
    }

    @Test
    void eachLoginReachesTheRemoteProvider() throws Exception {
        // Two users in turn show that the provider sees each request's own login and not a
        // leftover one.
        for (String user : List.of("dave", "erin")) {
            call(login(user, 60), get("/system/dict/data/type/sex"), "").andExpect(jsonPath("$.code").value(200));
            SystemTestApp.Call seen = SystemTestApp.CALLS.get("selectDictDataByType");
            // The provider records the username from its security context and the protocol of the
            // URL it was reached by.
            assertThat(List.of(seen.user(), seen.protocol())).containsExactly(user, "dubbo");
        }
    }

    @Test
    void verifyTokenExtendsOnlyAnExpiringLogin() throws Exception {
        // 5 minutes left is within the 20-minute threshold, so this login is refreshed; 50 minutes
        // left is not, so that one stays as written.
        String expiring = login("frank", 5);
        String fresh = login("grace", 50);
        long start = System.currentTimeMillis();
        for (String token : List.of(expiring, fresh)) {
            call(token, get("/system/dict/data/type/sex"), "").andExpect(jsonPath("$.code").value(200));
        }
        LoginUser extended = (LoginUser) redisTemplate.opsForValue().get("login_tokens:" + expiring);
        // A refresh sets the expiry to about 30 minutes from now, and the one-minute margin on
        // each side allows for elapsed time.
        assertThat(extended.getExpireTime() - start).isBetween(TimeUnit.MINUTES.toMillis(29), TimeUnit.MINUTES.toMillis(31));
        // getExpire rounds down to whole minutes, so a fresh 30-minute TTL can read as 28 to 30.
        assertThat(redisTemplate.getExpire("login_tokens:" + expiring, TimeUnit.MINUTES)).isBetween(28L, 30L);
        // The untouched login keeps the TTL of about 50 minutes set at login.
        assertThat(redisTemplate.getExpire("login_tokens:" + fresh, TimeUnit.MINUTES)).isBetween(48L, 50L);
    }
}
