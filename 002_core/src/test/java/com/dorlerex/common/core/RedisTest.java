/*
 * Exercises the static Redis helpers against a live server through the context's
 * StringRedisTemplate, which the tests also use to read TTLs and raw state. Every key carries the
 * P prefix, so clean() can find and delete only this class's keys after each test. clean() also
 * unbinds the template MultiRedisUtil keeps per thread. The first test drives RedisUtil directly.
 * The second binds the template to the test thread first, because MultiRedisUtil works through the
 * template bound to the calling thread.
 */
package com.dorlerex.common.core;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlerex.common.core.util.MultiRedisUtil;
import com.dorlerex.common.core.util.RedisUtil;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.SortParameters.Order;
import org.springframework.data.redis.core.StringRedisTemplate;

/** RedisUtil and MultiRedisUtil against the Redis at 127.0.0.1:6379; RedisUtil takes its template from the context when it loads. */
@SpringBootTest
@AutoConfigureMockMvc
class RedisTest {
    /**
     * Namespace for every key written here; clean() deletes whatever matches this prefix followed
     * by *.
     */
    static final String P = "core-test:";
    @Autowired
    StringRedisTemplate redis;

    /**
     * Opens a connection from the template's factory on each call, for redisExecute to send raw
     * commands over.
     */
    RedisConnection conn() {
        return redis.getConnectionFactory().getConnection();
    }

    @AfterEach
    void clean() {
        Set<String> keys = redis.keys(P + "*");
        // The guard skips delete when no key matched.
        if (!keys.isEmpty()) {
            redis.delete(keys);
        }
        // Unbinding here keeps a template bound by one test from reaching the next test that runs
        // on the same thread.
        MultiRedisUtil.removeThreadLocal();
    }

    @Test
    void redisUtil() {
        assertTrue(RedisUtil.set(P + "k", "v", 100L));
        assertEquals("v", RedisUtil.get(P + "k"));
        // A positive TTL shows the three-argument set attached an expiry.
        assertTrue(redis.getExpire(P + "k") > 0);
        assertTrue(RedisUtil.set(P + "k2", "v2") && RedisUtil.setExpireTime(P + "k2", 50L));
        assertTrue(redis.getExpire(P + "k2") > 0);
        RedisUtil.hashMapset(P + "h", Map.of("a", "1"));
        RedisUtil.hashAdd(P + "h", "b", "x");
        RedisUtil.hincrby(P + "h", "a", 2);
        assertEquals(Map.of("a", "3", "b", "x"), RedisUtil.hashMapget(P + "h"));
        RedisUtil.redisListSet(P + "l", List.of("9"));
        // The one-item list written just before is gone afterwards, so redisListSet replaces the
        // list rather than appending to it.
        assertTrue(RedisUtil.redisListSet(P + "l", List.of("3", "1", "2")));
        assertEquals(List.of("3", "1", "2"), RedisUtil.redisListGet(P + "l"));
        RedisUtil.set(P + "w_1", "30");
        RedisUtil.set(P + "w_2", "10");
        RedisUtil.set(P + "w_3", "20");
        // Worked case: the list is [3,1,2] and each element weighs w_<element>, so 1=30, 2=10,
        // 3=20. ASC orders them 2, 3, 1, "#" returns the element itself, and offset 0 with count 2
        // keeps ["2","3"].
        assertEquals(List.of("2", "3"), RedisUtil.sort(P + "l", P + "w_*", Order.ASC, new String[]{"#"}, 0, 2));
        assertTrue(RedisUtil.lPush(P + "q", "a", 100L) && RedisUtil.lPush(P + "q", "b", 100L));
        // lPush adds at the head, so b comes before a; an end of -1 reads to the end of the list.
        assertEquals(List.of("b", "a"), RedisUtil.lRange(P + "q", -1));
        RedisUtil.setAdd(P + "s", "x");
        // A repeated member is stored once, so SMEMBERS still yields two members.
        RedisUtil.setAdd(P + "s", "x");
        RedisUtil.setAdd(P + "s", "y");
        // redisExecute sends a command name and key over the given connection; SMEMBERS comes back
        // as a Set of strings and GET as a String.
        assertEquals(Set.of("x", "y"), RedisUtil.redisExecute(conn(), "SMEMBERS", P + "s"));
        assertEquals("v", RedisUtil.redisExecute(conn(), "GET", P + "k"));
        // The assertions expect incr to return the count before the increment: 0, then 1, while
        // the stored value reaches "2".
        assertEquals(0L, RedisUtil.incr(P + "n"));
        assertEquals(1L, RedisUtil.incr(P + "n"));
        assertEquals("2", RedisUtil.get(P + "n"));
        // setIfAbsent succeeds only while the key is missing, so the second call with another
        // value returns false.
        assertTrue(RedisUtil.setIfAbsent(P + "lock", "1", 100L));
        assertFalse(RedisUtil.setIfAbsent(P + "lock", "2"));
        RedisUtil.removeByKeys(P + "k", P + "k2");
        assertFalse(RedisUtil.exists(P + "k") || RedisUtil.exists(P + "k2"));
        // removePattern deletes by glob, here w_1 to w_3.
        RedisUtil.removePattern(P + "w_*");
        assertFalse(RedisUtil.exists(P + "w_1"));
    }

    @Test
    void multiRedisUtilUsesTheTemplateBoundToTheThread() throws Exception {
        MultiRedisUtil.setThreadRedisTemplate(redis);
        // The async task runs on a pool thread where no template is bound, so set returns false
        // there; the binding made on this thread does not carry over.
        assertFalse(CompletableFuture.supplyAsync(() -> MultiRedisUtil.set(P + "k", "v")).get());
        assertTrue(MultiRedisUtil.set(P + "k", "v", 100L));
        assertEquals("v", MultiRedisUtil.get(P + "k"));
        // Setting 200 on a key that had 100 leaves well over 100 remaining, so setExpireTime
        // replaces the earlier expiry.
        assertTrue(MultiRedisUtil.setExpireTime(P + "k", 200L) && redis.getExpire(P + "k") > 100);
        MultiRedisUtil.hashMapset(P + "h", Map.of("a", "1"));
        MultiRedisUtil.hashAdd(P + "h", "b", "x");
        // hincrby with -3 on "1" stores "-2".
        MultiRedisUtil.hincrby(P + "h", "a", -3);
        assertEquals(Map.of("a", "-2", "b", "x"), MultiRedisUtil.hashMapget(P + "h"));
        assertEquals(Map.of("a", "-2", "b", "x"), MultiRedisUtil.redisExecute(conn(), "HGETALL", P + "h"));
        assertTrue(MultiRedisUtil.redisListSet(P + "l", List.of("3", "1", "2")));
        assertEquals(List.of("3", "1", "2"), MultiRedisUtil.redisListGet(P + "l"));
        MultiRedisUtil.set(P + "w_1", "30");
        MultiRedisUtil.set(P + "w_2", "10");
        MultiRedisUtil.set(P + "w_3", "20");
        // DESC over the same weights orders 1(30), 3(20), 2(10); the first two are ["1","3"].
        assertEquals(List.of("1", "3"), MultiRedisUtil.sort(P + "l", P + "w_*", Order.DESC, new String[]{"#"}, 0, 2));
        MultiRedisUtil.lPush(P + "q", "a", 100L);
        MultiRedisUtil.lPush(P + "q", "b", 100L);
        MultiRedisUtil.lPush(P + "q", "c", 100L);
        // Here the second lRange argument acts as an inclusive end index: pushes of a, b, c leave
        // [c,b,a], and 0..1 gives [c,b].
        assertEquals(List.of("c", "b"), MultiRedisUtil.lRange(P + "q", 1));
        MultiRedisUtil.setAdd(P + "s", "x");
        MultiRedisUtil.setAdd(P + "s", "y");
        assertEquals(Set.of("x", "y"), MultiRedisUtil.redisExecute(conn(), "SMEMBERS", P + "s"));
        // As with RedisUtil, incr returns 0 and leaves "1" stored.
        assertEquals(0L, MultiRedisUtil.incr(P + "n"));
        assertEquals("1", MultiRedisUtil.get(P + "n"));
        assertTrue(MultiRedisUtil.setIfAbsent(P + "lock", "1"));
        assertFalse(MultiRedisUtil.setIfAbsent(P + "lock", "2", 100L));
        MultiRedisUtil.removeByKeys(P + "k");
        MultiRedisUtil.removePattern(P + "w_*");
        // Both the key removed by name and a key matched by the pattern are gone.
        assertFalse(MultiRedisUtil.exists(P + "k") || MultiRedisUtil.exists(P + "w_2"));
        // the lock and its expiry are one command: a failing EXPIRE cannot leave a lock that never expires
        MultiRedisUtil.setThreadRedisTemplate(new StringRedisTemplate(redis.getConnectionFactory()) {
            @Override
            public Boolean expire(String key, long timeout, TimeUnit unit) {
                throw new IllegalStateException("expire failed");
            }
        });
        assertTrue(MultiRedisUtil.setIfAbsent(P + "lock2", "1", 100L));
        // The TTL is read through the context's own template, not the failing one bound to the
        // thread.
        assertTrue(redis.getExpire(P + "lock2") > 0);
    }
}
