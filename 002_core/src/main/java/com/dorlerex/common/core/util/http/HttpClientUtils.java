/*
 * Sends an HTTP GET or POST request described by JSON structures and returns the response body as
 * a string. A static block builds one pooled connection manager for the http and https schemes,
 * and every client from getHttpClient draws connections from that shared pool. httpRequest takes
 * headers and form fields as arrays of maps with "key" and "value" entries, skipping null entries
 * and entries with an empty key. For GET the fields become query parameters; for any other method
 * they become a URL-encoded form body, which a non-empty raw "value" replaces.
 */
package com.dorlerex.common.core.util.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * httpclient工具类
 */
public class HttpClientUtils {
    private final static Logger logger = LoggerFactory.getLogger(HttpClientUtils.class);

    /**
     * Set only by the static block below; if that block throws before the assignment, the field
     * keeps its null value.
     */
    private static PoolingHttpClientConnectionManager connectionManager = null;

    static {
        try {
            // SSLContext.getDefault uses the JVM's default key and trust managers, so certificate
            // handling follows the platform configuration.
            SSLConnectionSocketFactory ssl = new SSLConnectionSocketFactory(SSLContext.getDefault());
            // A URL whose scheme is neither "http" nor "https" has no registered socket factory.
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("https", ssl)
                    .register("http", new PlainConnectionSocketFactory()).build();
            // With both limits at 200, a single host route may take every connection in the pool.
            connectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            // 最大连接数
            connectionManager.setMaxTotal(200);
            // 每个路由的最大连接数
            connectionManager.setDefaultMaxPerRoute(200);
        } catch (Exception e) {

        }
    }

    /**
     * 获取HttpClient
     *
     * @return 使用共享连接池的HttpClient
     */
    public static CloseableHttpClient getHttpClient() {
        // Each call builds a new client, but all of them share one pool, so the limits above apply
        // across calls.
        return HttpClients.custom().setConnectionManager(connectionManager).build();
    }

    /**
     * 发送http请求
     *
     * @param url      请求地址
     * @param method   请求类型
     * @param headers  header参数
     * @param formData formData参数
     * @param raw      raw参数
     * @return 响应内容
     */
    @SuppressWarnings("unchecked")
    public static String httpRequest(String url, String method, JSONArray headers, JSONArray formData, JSONObject raw) {
        // Only the exact lowercase "get" selects GET; "GET", null or any other value goes to the
        // POST branch.
        if ("get".equals(method)) {
            String result = "";
            CloseableHttpResponse response = null;
            try {
                URIBuilder uriBuilder = new URIBuilder(url);

                // 设置参数
                List<NameValuePair> parameters = new ArrayList<>();

                // headers and formData must be non-null. For example, the element
                // {"key":"a","value":"1"} becomes the query pair a=1.
                for (int i = 0; i < formData.size(); i++) {
                    Map<String, String> form = (Map<String, String>) formData.get(i);
                    if (form != null && StringUtils.isNotEmpty(form.get("key"))) {
                        parameters.add(new BasicNameValuePair(form.get("key"), form.get("value")));
                    }
                }
                // Added after any query string already present in url.
                uriBuilder.addParameters(parameters);

                // build() encodes the parameters into the URI; a malformed url throws
                // URISyntaxException, which the catch below handles.
                HttpGet httpGet = new HttpGet(uriBuilder.build());

                // 构建消息头
                for (int i = 0; i < headers.size(); i++) {
                    Map<String, String> header = (Map<String, String>) headers.get(i);
                    if (header != null && StringUtils.isNotEmpty(header.get("key"))) {
                        // setHeader replaces an earlier header of the same name, so when keys
                        // repeat, the last entry wins.
                        httpGet.setHeader(header.get("key"), header.get("value"));
                    }
                }

                //发送请求
                response = getHttpClient().execute(httpGet);

                //获取返回内容
                HttpEntity entity = response.getEntity();
                // The charset from the response Content-Type is used when present; UTF-8 applies
                // only when none is given.
                result = EntityUtils.toString(entity, "UTF-8");
            } catch (Exception e) {
                logger.error("get请求异常！", e);
                // On failure the caller gets an unchecked exception instead of the empty default
                // result.
                throw new RuntimeException(e);
            } finally {
                // response is null when execute threw, so only a received response is closed;
                // close errors are logged so they do not replace the result.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception e) {
                        logger.error("response关闭异常！", e);
                    }
                }
            }
            return result;
        } else { // 走到post请求这一块
            String result = "";
            CloseableHttpResponse response = null;
            try {
                HttpPost post = new HttpPost(url);

                // 构建消息头
                for (int i = 0; i < headers.size(); i++) {
                    // Same header rule as GET: a repeated key keeps its last value.
                    Map<String, String> header = (Map<String, String>) headers.get(i);
                    if (header != null && StringUtils.isNotEmpty(header.get("key"))) {
                        post.setHeader(header.get("key"), header.get("value"));
                    }

                }

                // 构建paramater的value
                List<NameValuePair> parameters = new ArrayList<>();
                // Fields are filtered exactly as in the GET branch.
                for (int i = 0; i < formData.size(); i++) {
                    Map<String, String> form = (Map<String, String>) formData.get(i);
                    if (form != null && StringUtils.isNotEmpty(form.get("key"))) {
                        parameters.add(new BasicNameValuePair(form.get("key"), form.get("value")));
                    }
                }

                // 构造内容
                HttpEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");
                // The form entity supplies an application/x-www-form-urlencoded content type
                // unless a Content-Type header was set above.
                post.setEntity(entity);

                //  如果raw中设置了内容，用raw内容替换body
                if (raw != null && StringUtils.isNotEmpty(raw.getString("value"))) {
                    // The raw text replaces the form body entirely, so form fields are dropped;
                    // its text/plain type yields to any explicit Content-Type header.
                    StringEntity stringEntity = new StringEntity(raw.getString("value"), "utf-8");
                    post.setEntity(stringEntity);
                }

                //发送请求
                response = getHttpClient().execute(post);

                //获取返回内容text
                HttpEntity responseEntity = response.getEntity();
                // The charset rule is the same as for GET.
                result = EntityUtils.toString(responseEntity, "UTF-8");
            } catch (Exception e) {
                logger.error("post请求异常！", e);
                throw new RuntimeException(e);
            } finally {
                // This close follows the same null check as the GET branch.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception e) {
                        logger.error("response关闭异常！", e);
                    }
                }
            }
            return result;
        }
    }
}
