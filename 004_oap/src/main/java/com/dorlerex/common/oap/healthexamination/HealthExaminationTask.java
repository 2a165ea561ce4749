/*
 * Takes a snapshot of server runtime details, the application key and the host's IPv4 addresses,
 * and writes it as one document into a month-suffixed Elasticsearch index. run() gathers the
 * values through Server.copyTo, stores each section as a JSON string in a flat string map, adds
 * the ip list and a timestamp, and indexes the map with the "oapRestHighLevelClient" bean.
 * getAllLocalIP and getCurrentYearMonth supply the ip field and the index name; OapTaskConfig
 * calls run on a fixed schedule.
 */
package com.dorlerex.common.oap.healthexamination;

import cn.hutool.json.JSONUtil;

import com.dorlerex.common.core.framework.config.DorlerexConfig;
import com.dorlerex.common.core.util.spring.SpringUtils;
import com.dorlerex.common.oap.core.entity.bo.Server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 服务器健康检查
 */
public class HealthExaminationTask {
    private static final Logger log = LoggerFactory.getLogger(HealthExaminationTask.class);

    /*
    将信息存到ES中
     */
    public static void run() {
        DorlerexConfig dorlerexConfig = SpringUtils.getBean(DorlerexConfig.class);
        Server server = new Server();
        try {
            server.copyTo(); //获取ipaas服务器各种信息
        } catch (Exception e) {
            log.info("failed to get system runtime information！{}", e.getMessage());
            // A failure to read runtime information is rethrown unchecked, so this run ends before
            // anything is indexed.
            throw new RuntimeException(e);
        }
        Map<String, String> serverInfo = new HashMap<>(); //服务器信息
        // Each section is serialized to a JSON string, so the stored document holds string fields
        // rather than nested objects.
        serverInfo.put("sysInfo", JSONUtil.toJsonStr(server.getSys()));
        serverInfo.put("cpuInfo", JSONUtil.toJsonStr(server.getCpu()));
        serverInfo.put("memInfo", JSONUtil.toJsonStr(server.getMem()));
        serverInfo.put("jvmInfo", JSONUtil.toJsonStr(server.getJvm()));
        serverInfo.put("appKey", dorlerexConfig.getAppKey());
        try {
            // Addresses are joined with commas; a host with no qualifying interface gets an empty
            // string here.
            serverInfo.put("ip", getAllLocalIP().stream().collect(Collectors.joining(",")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Epoch milliseconds, stored as a string like every other value in the map.
        serverInfo.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        RestHighLevelClient restHighLevelClient = SpringUtils.getBean("oapRestHighLevelClient"); //注意ES客户端的bean名
        // The index name gains a "yyyy.MM" suffix, so documents go to a new index each calendar
        // month.
        IndexRequest indexRequest = new IndexRequest("server-info-".concat(getCurrentYearMonth())).source(serverInfo, XContentType.JSON);
        try {
            restHighLevelClient.index(indexRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            // Only the indexing failure is logged; run returns normally and the next scheduled run
            // tries again.
            log.error("failed to index server information！{}", e.getMessage());
        }
    }

    /**
     * 获取所有局域网的ip地址
     * 获取所有网卡，排除回环网卡和虚拟网卡，再取出所有ipv4地址。注意localhost和127.0.0.1都会去掉。
     *
     * @return 所有网卡ipv4地址
     */
    public static List<String> getAllLocalIP() throws Exception {
        List<String> ipList = new ArrayList<>();
        //获取所有网卡
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        Enumeration<InetAddress> addresses;
        InetAddress addr;
        String ip;
        while (interfaces.hasMoreElements()) {
            NetworkInterface nif = interfaces.nextElement();
            //排除回环网卡和虚拟网卡
            if (nif.isLoopback() || nif.isVirtual() || !nif.isUp()) {
                continue;
            }
            // 获取网卡下所有的ip并过滤
            addresses = nif.getInetAddresses();
            while (addresses.hasMoreElements()) {
                addr = addresses.nextElement();
                if (addr.isLinkLocalAddress() || addr.isLoopbackAddress() || addr.isMulticastAddress()) {
                    //链路本地、回环和组播地址直接跳过
                    continue;
                } else {
                    ip = addr.getHostAddress();
                    //这里是排除ipv6地址
                    if (ip.contains(":")) {
                        continue;
                    }
                }
                // Reached only for an IPv4 address that is not link-local, loopback or multicast.
                ipList.add(ip);
            }
        }
        return ipList;
    }


    private static String getCurrentYearMonth() {
        // LocalDate.now() uses the JVM's default time zone, so the monthly index switches at
        // midnight in that zone.
        LocalDate now = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy.MM");
        return now.format(formatter);
    }
}
