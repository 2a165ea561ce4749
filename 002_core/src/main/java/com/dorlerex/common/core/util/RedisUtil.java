/*
 * Static wrappers over one shared StringRedisTemplate for string values, hashes, lists, sets,
 * counters, sorting and raw commands, with every expiry time given in seconds. Most write methods
 * catch any exception, log it and report failure as false, while some readers fall back to null or
 * an empty list. removeByKeys, removePattern, remove, exists, get, sort and redisExecute let
 * exceptions propagate. Nothing but the template is shared between calls, so callers combine steps
 * such as set then setExpireTime, or exists then get, themselves.
 */
package com.dorlerex.common.core.util;

import com.dorlerex.common.core.util.spring.SpringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.SortParameters;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.core.query.SortCriterion;
import org.springframework.data.redis.core.query.SortQuery;
import org.springframework.data.redis.core.query.SortQueryBuilder;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.data.redis.support.atomic.RedisAtomicLong;

/**
 * redis工具类
 */
public class RedisUtil {

    private static Logger logger = LoggerFactory.getLogger(RedisUtil.class);
    public static final String CUSTOM_COMMAND = "CUSTOM_COMMAND";
    public static final String COMMON_COMMAND = "COMMON_COMMAND";
    /**
     * Looked up from the Spring context once, when the class is initialized, and shared by every
     * method and thread; get changes its value serializer, which affects all later users of this
     * same template.
     */
    private static StringRedisTemplate stringRedisTemplate = SpringUtils.getBean(StringRedisTemplate.class);

    /**
     * 根据key 删除
     *
     * @param keys
     */
    public static void removeByKeys(String... keys) {
        // Each key is removed with its own exists check and delete, so a missing key is skipped
        // and an empty array does nothing.
        for (String key : keys) {
            remove(key);
        }
    }

    /**
     * 批量删除（根据key 的通配符）
     *
     * @param pattern
     */
    public static void removePattern(String pattern) {
        // KEYS returns every key matching the glob, e.g. "user:*"; the delete is skipped when
        // nothing matches, so an empty collection is never sent.
        Set<String> keys = stringRedisTemplate.keys(pattern);
        if (keys.size() > 0)
            stringRedisTemplate.delete(keys);
    }

    /**
     * 删除对应的value
     *
     * @param key
     */
    public static void remove(String key) {
        // Costs two round trips; a key that is absent is left alone rather than sent to DELETE.
        if (exists(key)) {
            stringRedisTemplate.delete(key);
        }
    }

    /**
     * 判断缓存中是否有对应的value
     *
     * @param key
     * @return
     */
    public static boolean exists(String key) {
        return stringRedisTemplate.hasKey(key);
    }

    /**
     * 读取缓存
     *
     * @param key
     * @return
     */
    public static String get(String key) {
        Object result = null;
        // Sets the string serializer on the shared template before reading, so the value comes
        // back as a String and null means the key is absent.
        stringRedisTemplate.setValueSerializer(new StringRedisSerializer());
        ValueOperations<String, String> operations = stringRedisTemplate.opsForValue();
        result = operations.get(key);
        if (result == null) {
            return null;
        }
        return result.toString();
    }

    /**
     * 写入缓存
     *
     * @param key   缓存的key值
     * @param value 缓存的value值
     * @return
     */
    public static boolean set(String key, String value) {
        boolean result = false;
        try {
            ValueOperations<String, String> operations = stringRedisTemplate.opsForValue();
            operations.set(key, value);
            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.set()  error!", e);
        }
        return result;
    }

    /**
     * 写入缓存, 带有过期时间
     *
     * @param key   key
     * @param value value
     * @param expireTime 过期时间  (秒)
     * @return
     */
    public static boolean set(String key, String value, Long expireTime) {
        boolean result = false;
        try {
            ValueOperations<String, String> operations = stringRedisTemplate.opsForValue();
            operations.set(key, value);
            // A second, separate command: if it throws after the value was written, the key stays
            // stored without a time to live and false is returned.
            stringRedisTemplate.expire(key, expireTime, TimeUnit.SECONDS);
            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.set()  error!", e);
        }
        return result;
    }

    /**
     * 多久后过期
     *
     * @param key
     * @param expireTime 过期时间  (秒)
     * @return
     */
    public static boolean setExpireTime(String key, Long expireTime) {
        boolean result = false;
        try {
            // Replaces any earlier time to live; the result is true whenever no exception occurs,
            // even if the key does not exist.
            stringRedisTemplate.expire(key, expireTime, TimeUnit.SECONDS);
            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.setExpireTime()  error!", e);
        }
        return result;
    }

    /**
     * 写入hash缓存
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean hashMapset(String key, Map<String, String> value) {
        boolean result = false;
        try {
            // Adds or overwrites only the given fields; fields already in the hash but not in the
            // map are kept.
            stringRedisTemplate.opsForHash().putAll(key, value);
            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.hashMapset()  error!", e);
        }
        return result;
    }

    /**
     * 写入list集合缓存
     * @param key
     * @param values
     * @return
     */
    public static boolean redisListSet(String key, List<String> values) {
        // Null or empty input returns false without touching any existing list under the key.
        if(values != null && values.size() > 0) {
            boolean result = false;
            try {
                ListOperations<String, String> listOps = stringRedisTemplate.opsForList();
                // Deleting first makes the call replace the list instead of appending; right
                // pushes keep input order, so [a, b] is read back as [a, b].
                stringRedisTemplate.delete(key);
                listOps.rightPushAll(key, values);
                result = true;
            } catch (Exception e) {
                logger.error("RedisUtil.redisListSet() error!", e);
            }
            return result;
        }

        return false;
    }

    /**
     * 从list集合缓存中查询
     * @param key
     * @return
     */
    public static List<String> redisListGet(String key) {
        try{
            ListOperations<String, String> listOps = stringRedisTemplate.opsForList();
            // Indexes 0 to -1 cover the whole list; a missing key gives an empty list, and a
            // failure also falls back to an empty list below.
            return listOps.range(key, 0, -1);
        }catch (Exception e){
            logger.error("RedisUtil.redisListGet() error!", e);
        }

        return Collections.emptyList();
    }

    /**
     * 获取hash缓存
     *
     * @param key
     * @return
     */
    public static Map<Object, Object> hashMapget(String key) {
        Map<Object, Object> result = null;
        try {
            // Returns null, not an empty map, when the read throws.
            result = stringRedisTemplate.opsForHash().entries(key);
        } catch (Exception e) {
            logger.error("RedisUtil.hashMapget()  error!", e);
        }
        return result;
    }

    /**
     * 原子操作 (如果缓存中没有此key，则写入。返回是否写入成功)
     *
     * @param key        key
     * @param value      value
     * @param expireTime
     * @return
     */
    public static synchronized boolean setIfAbsent(String key, String value, Long expireTime) {
        boolean result = false;
        try {
            // Redis sets the value and its expiry in one command only if the key is absent;
            // synchronized only orders callers inside this JVM, so exclusion across processes
            // rests on Redis.
            result = stringRedisTemplate.opsForValue().setIfAbsent(key, value, expireTime, TimeUnit.SECONDS);
        } catch (Exception e) {
            logger.error("RedisUtil.setIfAbsent()  error!", e);
        }
        return result;
    }

    /**
     * 原子操作 (如果缓存中没有此key，则写入。返回是否写入成功)
     *
     * @param key        key
     * @param value      value
     * @return
     */
    public static synchronized boolean setIfAbsent(String key, String value) {
        boolean result = false;
        try {
            // True only when this call created the key; an existing key keeps its old value.
            boolean store = stringRedisTemplate.opsForValue().setIfAbsent(key, value);
            if (store) {
                result = true;
            }
        } catch (Exception e) {
            logger.error("RedisUtil.setIfAbsent()  error!", e);
        }
        return result;
    }

    /**
     * incr 操作
     *
     * @param key key
     * @return
     */
    public static Long incr(String key) {
        try {
            // The counter wraps the key; getAndIncrement returns the value before the increment,
            // so a stored 5 yields 5 and leaves 6.
            RedisAtomicLong entityIdCounter = new RedisAtomicLong(key,  stringRedisTemplate.getConnectionFactory());
            return entityIdCounter.getAndIncrement();
        } catch (Exception e) {
            logger.error("RedisUtil.incr()  error!", e);
        }
        return null;
    }

    /**
     * 队列头部添加元素
     * @param key
     * @param value
     * @param expireTime 过期时间 秒
     */
    public static boolean lPush(String key, String value, Long expireTime){
        boolean result = false;
        try {
            stringRedisTemplate.opsForList().leftPush(key, value);
            // The expiry is renewed on every push, so the whole list lives expireTime seconds past
            // the latest push.
            stringRedisTemplate.expire(key, expireTime, TimeUnit.SECONDS);
            result = true;
        } catch (Exception e) {
            logger.error("RedisUtil.lPush()  error!", e);
        }
        return result;
    }

    /**
     * 获取 LIST指定范围内的元素
     * @param key
     * @param endPos
     * @return
     */
    public static List<String> lRange(String key, long endPos){
        try {
            // Both ends are inclusive: endPos 9 returns up to the first ten elements, counted from
            // the head where lPush inserts, and -1 returns all; a failure returns null.
            return stringRedisTemplate.opsForList().range(key, 0, endPos);
        } catch (Exception e) {
            logger.error("RedisUtil.lRange()  error!", e);
        }
        return null;
    }

    /**
     * hash incr
     * @param key
     * @param field
     * @param increment
     */
    public static void hincrby(String key, String field, long increment){
        try {
            // A missing hash or field counts as 0, so a first increment by 3 stores 3; a negative
            // increment decrements.
            stringRedisTemplate.opsForHash().increment(key, field, increment);
        }catch (Exception e){
            logger.error("RedisUtil.hincrby()  error!", e);
        }
    }

    /**
     * 添加到set集合
     * @param key
     * @param member
     */
    public static void setAdd(String key, String member){
        try{
            // Adding a member already in the set leaves the set unchanged.
            stringRedisTemplate.opsForSet().add(key, member);
        }catch (Exception e){
            logger.error("RedisUtil.setAdd()  error!", e);
        }
    }

    /**
     * 往hash中插入指定key 以及值
     * @param key
     * @param field
     * @param value
     */
    public static void hashAdd(String key, String field, String value){
        try{
            // Overwrites the field if it already exists.
            stringRedisTemplate.opsForHash().put(key, field, value);
        }catch (Exception e){
            logger.error("RedisUtil.hashAdd()  error!", e);
        }
    }

    /**
     * 将集合或者 SORTED SET 等集合中的元素进行排序再返回排序后的结果
     * @param key
     * @param byPattern
     * @param order
     * @param get
     * @return
     */
    public static List sort(String key, String byPattern, SortParameters.Order order, String[] get, long offset, long count){
        //查询组装
        SortCriterion sc = SortQueryBuilder.sort(key).by(byPattern);
        // Each get pattern adds one value per sorted element to the result, in pattern order; with
        // two patterns the flat result holds two entries per element.
        for(String s : get){
            //提取的字段
            sc = sc.get(s);
        }
        //排序设置
        SortQuery sq = sc.order(order).limit(offset, count).build();
        // limit(offset, count) skips offset sorted elements and returns at most count, e.g. offset
        // 20 and count 10 give elements 21 to 30 of the ordering.
        return stringRedisTemplate.sort(sq);
    }

    /**
     * 执行redis 命令, 结果中的 byte[] 转为字符串, 执行后关闭连接
     * @param connection
     * @param command
     * @param args
     */
    public static Object redisExecute(RedisConnection connection, String command, String ... args){
        // The finally block closes the connection whether the command succeeds or throws, so the
        // caller must pass a connection it does not use afterward.
        try {
            byte[][] bytes = new byte[args.length][];
            for (int i = 0; i < args.length; i++) {
                // Arguments are encoded with the platform default charset, and byte replies are
                // decoded the same way below.
                bytes[i] = args[i].getBytes();
            }
            // 执行命令
            Object result = connection.execute(command, bytes);

            // A bulk reply comes back as a new String; collection replies are converted in place
            // and the same instance is returned.
            if (result instanceof byte[]) {
                return new String((byte[]) result);
            }
            if (result instanceof List) {
                // Only byte[] elements are replaced, index by index; numbers and nested lists stay
                // as they are.
                List<Object> resultList = (List<Object>) result;
                for (int i = 0; i < resultList.size(); i++) {
                    Object element = resultList.get(i);
                    if (element instanceof byte[]) {
                        resultList.set(i, new String((byte[]) element));
                    }
                }
            } else if (result instanceof Set) {
                Set<Object> resultSet = (Set<Object>) result;
                // Converted members are gathered in a separate set and copied back, since the set
                // cannot be changed while it is iterated; the returned set must accept clear and
                // addAll.
                Set<Object> converted = new HashSet<>();
                for (Object element : resultSet) {
                    if (element instanceof byte[]) {
                        converted.add(new String((byte[]) element));
                    } else {
                        converted.add(element);
                    }
                }
                resultSet.clear();
                resultSet.addAll(converted);
            } else if (result instanceof Map) {
                Map<Object, Object> resultMap = (Map<Object, Object>) result;
                // Keys and values are decoded separately; the LinkedHashMap holds entries in the
                // order they were read before they are copied back.
                Map<Object, Object> converted = new LinkedHashMap<>();
                for (Map.Entry<Object, Object> entry : resultMap.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    if (key instanceof byte[]) {
                        key = new String((byte[]) key);
                    }
                    if (value instanceof byte[]) {
                        value = new String((byte[]) value);
                    }
                    converted.put(key, value);
                }
                resultMap.clear();
                resultMap.putAll(converted);
            }
            return result;
        }finally{
            // 关闭连接
            connection.close();
        }
    }
}
