/*
 * Static Redis helpers that, apart from redisExecute, act on a RedisTemplate bound to the calling
 * thread, so callers bind one with setThreadRedisTemplate before any operation and remove it
 * afterwards; each operation reads the binding afresh. Most helpers catch exceptions, log them and
 * report failure through false, null or an empty list, while exists, remove, removeByKeys,
 * removePattern, get, sort and redisExecute let exceptions reach the caller. redisExecute instead
 * works on a connection the caller passes in and closes it.
 */
package com.dorlerex.common.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.SortParameters;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.core.query.SortCriterion;
import org.springframework.data.redis.core.query.SortQuery;
import org.springframework.data.redis.core.query.SortQueryBuilder;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.data.redis.support.atomic.RedisAtomicLong;

/**
 * 基于线程绑定RedisTemplate的redis工具类，
 * 使用前需先通过setThreadRedisTemplate为当前线程设置RedisTemplate
 */
public class MultiRedisUtil {

    private static Logger logger = LoggerFactory.getLogger (MultiRedisUtil.class);

    public static final String CUSTOM_COMMAND = "CUSTOM_COMMAND"; // 关于自定义命令的常量
    public static final String COMMON_COMMAND = "COMMON_COMMAND"; // 关于公共命令的常量


    /**
     * 当前线程使用的RedisTemplate
     */
    private static ThreadLocal<RedisTemplate> redisTemplateThreadLocal = new ThreadLocal<RedisTemplate>();
    /**
     *  设置当前线程使用的RedisTemplate
     * @param redisTemplate
     */
    public static void setThreadRedisTemplate(RedisTemplate redisTemplate) {
        // The binding is per thread: a template set here is invisible to other threads and stays
        // until removeThreadLocal clears it.
        redisTemplateThreadLocal.set( redisTemplate);
    }

    /**
     * 移除当前线程绑定的RedisTemplate
     */
    public static void removeThreadLocal() {
        // A pooled thread keeps its binding across tasks unless it is removed, so the next task on
        // that thread would reuse this template.
        redisTemplateThreadLocal.remove();
    }

    /**
     * 批量删除key
     * @param keys
     */
    public static void  removeByKeys(String ... keys){
        for(String key : keys){
            remove(key);
        }
    }

    /**
     * 根据通配符*支持 模糊删除key
     * @param pattern */
    public static  void  removePattern(String pattern){
        // KEYS matches glob patterns such as user:* on the server; an empty match skips the delete
        // call.
        Set<String> keys = redisTemplateThreadLocal.get().keys(pattern);
        if(keys.size()>0)redisTemplateThreadLocal.get().delete(keys);
    }


    /**
     * 删除对应的key
     *
     * @param key
     */
    public static void remove(String key) {
        // Checking first means a missing key costs only the existence query, while a present key
        // costs a second command for the delete.
        if (exists(key)) {
            redisTemplateThreadLocal.get().delete(key);
        }
    }

    /**
     * 判断缓存中是否有对应的value
     *
     * @param key
     * @return
     */
    public static boolean exists(String key) {
        return redisTemplateThreadLocal.get().hasKey(key);
    }

    /**
     * 读取缓存
     *
     * @param key
     * @return
     */
    public static String get(String key) {
        Object result = null;
        // Replaces the value serializer on the bound template itself, so every later value
        // operation through that template, not just this read, uses plain UTF-8 strings.
        redisTemplateThreadLocal.get().setValueSerializer(new StringRedisSerializer());

        ValueOperations<String, String> operations = redisTemplateThreadLocal.get().opsForValue();
        result = operations.get(key);
        if (result == null) {
            return null;
        }
        return result.toString();

    }

    /**
     * 写入缓存
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean set(String key, String value) {
        boolean result = false;
        try {
            // Writes with whatever value serializer the template has, unless get has already
            // swapped in the string serializer.
            ValueOperations<String, String> operations = redisTemplateThreadLocal.get().opsForValue();
            operations.set(key, value);
            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.set()  error!", e);
        }
        return result;
    }

    /**
     * 写入缓存并设置时间
     *
     * @param key
     * @param value
     * @param expireTime
     * @return
     */
    public static boolean set(String key, String value, Long expireTime) {
        boolean result = false;
        try {
            ValueOperations<String, String> operations = redisTemplateThreadLocal.get().opsForValue();
            operations.set(key, value);
            // Value and expiry are separate commands, so a failure here leaves the value stored
            // without a TTL while false is returned; expireTime is in seconds, so 60 means one
            // minute.
            redisTemplateThreadLocal.get().expire(key, expireTime, TimeUnit.SECONDS);

            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.set()  error!", e);
        }
        return result;
    }
    /**
     *给某个设置过期时间
     * @param key
     * @param expireTime
     * @return
     */
    public static boolean setExpireTime(String key, Long expireTime) {
        boolean result = false;
        try {
            // Expire on a missing key sets nothing, yet the result is still true because only an
            // exception makes it false.
            redisTemplateThreadLocal.get().expire(key, expireTime, TimeUnit.SECONDS);

            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.setExpireTime()  error!", e);
        }
        return result;
    }


    /**
     * 写入缓存
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean hashMapset(String key, Map<String, String> value) {
        boolean result = false;
        try {
            // putAll merges into the existing hash: fields absent from the map are kept, matching
            // ones overwritten, and no expiry is set.
            redisTemplateThreadLocal.get().opsForHash().putAll(key, value);
            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.hashMapset()  error!", e);
        }
        return result;
    }

    /**
     * 删除已有的redisList，新建一个key为{key}、value为{value}的redisList
     *
     * @param key    键
     * @param values 值(key)
     * @return 是否成功
     */
    public static boolean redisListSet(String key, List<String> values) {
        // A null list is refused before Redis is touched, leaving any existing list intact.
        if(values == null) {
            return false;
        }
        boolean result = false;
        try {
            ListOperations<String, String> listOps = redisTemplateThreadLocal.get().opsForList();
            // Delete and push are separate commands, so a reader in between sees no list; pushing
            // right keeps input order, so [a,b,c] reads back as a,b,c.
            redisTemplateThreadLocal.get().delete(key);
            listOps.rightPushAll(key, values);
            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.redisListSet() error!", e);
        }
        return result;
    }

    /**
     * 获取key{key}下的所有value
     *
     * @param key 键(key)
     * @return 对应值(value)
     */
    public static List<String> redisListGet(String key) {
        try {
            ListOperations<String, String> listOps = redisTemplateThreadLocal.get().opsForList();
            return listOps.range(key, 0, -1);
        } catch (Exception e) {
            logger.error("RedisUtil.redisListGet() error!", e);
        }
        return Collections.emptyList();
    }

    /**
     * 读取缓存
     *
     * @param key
     * @return
     */
    public static Map<Object, Object> hashMapget(String key) {
        // null signals a failure, while a missing key yields the empty map that HGETALL returns.
        Map<Object, Object> result = null;
        try {
            result = redisTemplateThreadLocal.get().opsForHash().entries(key);
        } catch (Exception e) {
            logger.error("RedisUtil.hashMapget()  error!", e);
        }
        return result;
    }

    /**
     * 通过缓存系统的原子命令 setnx 进行加锁，并设置key的过期时间
     *
     * @param key
     * @param value
     * @return <code>true</code> 加锁成功 ；
     * <code>false</code> 加锁失败
     */
    public static synchronized boolean setIfAbsent(String key, String value, Long expireTime) {
        // Only the caller that creates the key gets true; repeated calls before the TTL runs out
        // get false.
        boolean result = false;
        try {
            // The key and its expiry are set in one command, so a stored key always expires.
            // synchronized only orders callers inside this JVM.
            result = redisTemplateThreadLocal.get().opsForValue().setIfAbsent(key, value, expireTime, TimeUnit.SECONDS);
        } catch (Exception e) {
            logger.error("RedisUtil.setIfAbsent()  error!", e);
        }
        return result;
    }

    /**
     * 加锁
     *
     * @param key
     * @param value
     * @return
     */
    public static synchronized boolean setIfAbsent(String key, String value) {
        boolean result = false;
        try {
            // Unlike the overload above, no expiry is set, so a key stored here stays until
            // something deletes it.
            boolean store = redisTemplateThreadLocal.get().opsForValue().setIfAbsent(key, value);
            if (store) {
                result = true;
            }
        } catch (Exception e) {
            logger.error("RedisUtil.setIfAbsent()  error!", e);
        }
        return result;
    }

    /**
     * 自增计数，返回自增前的值
     * @return
     */
    public static Long incr(String key) {
        try {
            // RedisAtomicLong stores 0 under a key that does not exist yet, and getAndIncrement
            // increments atomically on the server: a key at 5 returns 5 and leaves 6.
            RedisAtomicLong entityIdCounter = new RedisAtomicLong(key, redisTemplateThreadLocal.get().getConnectionFactory());
            return entityIdCounter.getAndIncrement();
        } catch (Exception e) {
            logger.error("RedisUtil.incr()  error!", e);
        }
        return null;
    }

    /**
     * 向链表左边添加元素并设置过期时间
     *
     * @param key
     * @param value
     * @param expireTime
     * @return
     */
    public static boolean lPush(String key, String value, Long expireTime) {
        boolean result = false;
        try {
            // Each push refreshes the expiry of the whole list, so it lives expireTime seconds
            // past the latest push; push and expire are separate commands.
            redisTemplateThreadLocal.get().opsForList().leftPush(key, value);
            redisTemplateThreadLocal.get().expire(key, expireTime, TimeUnit.SECONDS);
            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.lPush()  error!", e);
        }
        return result;
    }

    /**
     *
     * 获取链表从左边第一个到endPos的元素
     *
     * @param key
     * @param endPos 结束位置，-1 表示取全部
     * @return
     */
    public static List<String> lRange(String key, long endPos) {
        try {
            // Both ends are inclusive: endPos 4 returns up to the first five elements, -1 the
            // whole list; null means failure.
            return redisTemplateThreadLocal.get().opsForList().range(key, 0, endPos);
        } catch (Exception e) {
            logger.error("RedisUtil.lRange()  error!", e);
        }
        return null;
    }

    /**
     * @param key
     * @param field
     * @param increment
     */
    public static void hincrby(String key, String field, long increment) {
        try {
            // HINCRBY creates a missing hash or field at 0, so incrementing by 3 on a fresh key
            // leaves 3; negative increments subtract.
            redisTemplateThreadLocal.get().opsForHash().increment(key, field, increment);
        } catch (Exception e) {
            logger.error("RedisUtil.hincrby()  error!", e);
        }
    }

    /**
     * 像set添加一个值。  SADD sid {1,2,3}
     * 如果集合已存在该值（member），则忽略该member。
     *
     * @param key    集合
     * @param member 值 类型不定
     */
    public static void setAdd(String key, String member) {
        try {
            redisTemplateThreadLocal.get().opsForSet().add(key, member);
        } catch (Exception e) {
            logger.error("RedisUtil.setAdd()  error!", e);
        }
    }

    /**
     * 向hash中添加值，如果不存在添加，存在则覆盖
     *
     * @param key    集合
     * @param field  field 值 类型不定
     * @param member 值 类型不定
     */
    public static void hashAdd(String key, String field, String member) {
        try {
            redisTemplateThreadLocal.get().opsForHash().put(key, field, member);
        } catch (Exception e) {
            logger.error("RedisUtil.hashAdd()  error!", e);
        }
    }


    /**按byPattern排序并分页，返回get出来的字段
     * @param key
     * @param byPattern  前缀
     * @param order
     * @param get  get出来的格式  is_meeting,  *,    id_map:*->id_map
     * @param offset
     * @param count
     * @return
     */
    public static List sort(String key, String byPattern,	SortParameters.Order order, String [] get,long offset,long count) {
        // Builds SORT key BY byPattern, one GET per entry of get in order, then LIMIT offset
        // count; offset 20, count 10 returns the third page of ten, each row flattened into
        // consecutive GET values.
        SortCriterion sc=SortQueryBuilder.sort(key).by(byPattern);
        for(String s:get){
            sc=  sc.get(s);
        }
        SortQuery sq=  sc.
                order(order).limit(offset,count).build();
        return redisTemplateThreadLocal.get().sort(sq);
    }
    /**
     * 执行自定义命令
     *
     * @param command 命令关键字
     * @param args    参数
     * @return 结果
     */
    public static Object redisExecute(RedisConnection connection,String command, String ... args) {
        // The connection is closed in finally whether or not the command succeeds, so the caller
        // hands it over and must not use it afterwards.
        try {
            // Arguments are encoded with the platform default charset, and byte replies below are
            // decoded with it too.
            byte[][] bytes = new byte[args.length][];
            for(int i=0;i<args.length;i++){
                bytes[i] = args[i].getBytes();
            }
            Object result = connection.execute(command, bytes);
            // Byte replies become strings: a bulk reply directly, and lists, sets and maps in
            // place, replacing only byte[] elements and leaving numbers and other types as
            // returned.
            if(result instanceof byte[]) {
                return new String((byte[])result);
            }else if(result instanceof List<?>){
                List<Object> resultList = (List<Object>)result;
                for(int i=0;i<resultList.size();i++){
                    Object element = resultList.get(i);
                    if(element instanceof byte[]) {
                        resultList.set(i, new String((byte[])element));
                    }
                }
            }else if(result instanceof Set<?>){
                Set<Object> resultSet = (Set<Object>)result;
                // 遍历副本，避免边遍历边修改
                for(Object element: new ArrayList<>(resultSet)){
                    if(element instanceof byte[]){
                        // byte[] has identity equality, so the element is removed and its string
                        // form added; a string equal to one already in the set collapses into it.
                        resultSet.remove(element);
                        resultSet.add(new String((byte[])element));
                    }
                }
            }else if(result instanceof Map<?,?>){
                Map<Object,Object> resultMap = (Map<Object,Object>)result;
                // 遍历副本，避免边遍历边修改
                for (Map.Entry<Object, Object> entry : new ArrayList<>(resultMap.entrySet())) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    if (key instanceof byte[]) {
                        // The entry is re-keyed under its string form before its value is checked,
                        // so the value put below lands on the new key.
                        resultMap.remove(key);
                        key = new String((byte[]) key);
                        resultMap.put(key, value);
                    }
                    if (value instanceof byte[]) {
                        resultMap.put(key, new String((byte[]) value));
                    }
                }
            }

            return result;
        }finally {
            connection.close();
        }
    }
}
