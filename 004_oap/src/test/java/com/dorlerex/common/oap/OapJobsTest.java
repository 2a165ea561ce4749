/*
 * Starts a Spring Boot context over the com.dorlerex.common components with a local HttpServer
 * standing in for Elasticsearch. The server starts in the DynamicPropertySource hook before the
 * context exists, so its port can go into oap.client.es-config.hosts. It records each indexed
 * document in DOCS and each write's Authorization header in AUTH, and its /echo path queues any
 * trace header it receives in ECHOED. Tests set a trace on the current thread with hold() and then
 * go through MVC, RestTemplate, Dubbo, executors and logging. Log and health documents arrive
 * asynchronously, so awaitDoc polls for them.
 */
package com.dorlerex.common.oap;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.service.IGetTraceId;
import com.dorlerex.common.oap.core.config.OapClientConfigProperties;
import com.dorlerex.common.oap.trace.entity.TraceMetaInfo;
import com.dorlerex.common.oap.trace.entity.TracePersistentInfo;
import com.dorlerex.common.oap.trace.entity.TraceTemporaryInfo;
import com.dorlerex.common.oap.trace.entity.TraceTransferDto;
import com.dorlerex.common.oap.trace.holder.TraceTransferDtoHolder;
import com.dorlerex.common.oap.trace.rest.RestTemplateOapInterceptor;
import com.dorlerex.common.oap.util.DsLog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.dubbo.config.ApplicationConfig;
import org.apache.dubbo.config.ProtocolConfig;
import org.apache.dubbo.config.ReferenceConfig;
import org.apache.dubbo.config.RegistryConfig;
import org.apache.dubbo.config.ServiceConfig;
import org.apache.dubbo.config.bootstrap.DubboBootstrap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Tracing, log collection, health examination and the Elasticsearch client through the context as
 * Spring joins it; log and health documents go to an Elasticsearch
 * endpoint served inside this test (it asks for basic credentials like a secured node).
 */
@SpringBootTest
@AutoConfigureMockMvc
public class OapJobsTest {
    /**
     * Log and health indices are named by prefix plus the current year and month, computed once
     * when the class loads.
     */
    private static final String MONTH = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM"));
    /**
     * Pairs of {index name, document source}; the server thread appends while test threads
     * iterate, which CopyOnWriteArrayList permits.
     */
    private static final List<String[]> DOCS = new CopyOnWriteArrayList<>();
    /**
     * Authorization headers of document writes only; the root request and /echo are not recorded.
     */
    private static final List<String> AUTH = new CopyOnWriteArrayList<>();
    /**
     * Echo requests arrive on the server's thread, so tests wait on this queue with a timeout.
     */
    private static final BlockingQueue<String> ECHOED = new LinkedBlockingQueue<>();
    /**
     * Static because it is started in the static property hook and stopped after all tests.
     */
    private static HttpServer es;

    @Autowired
    private MockMvc mvc;
    @Autowired
    private OapClientConfigProperties props;
    @Autowired
    private AsyncProbe asyncProbe;
    @Autowired
    @Qualifier("otherExecutor")
    private ThreadPoolTaskExecutor otherExecutor;
    @Autowired
    private IGetTraceId getTraceId;

    @DynamicPropertySource
    static void esHosts(DynamicPropertyRegistry registry) throws IOException {
        es = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        es.createContext("/", OapJobsTest::serve);
        es.start();
        // The supplier reads the port the OS assigned to port 0.
        registry.add("oap.client.es-config.hosts", () -> "127.0.0.1:" + es.getAddress().getPort());
    }

    @AfterAll
    static void stopEs() {
        es.stop(0);
    }

    @Test
    void httpRequestRunsUnderNewOrCallersTrace() throws Exception {
        // Without a header the request starts a new 32-character trace, which appears both as the
        // result's traceId and inside data, with the request URI and an empty parent span.
        JSONObject fresh = call(null);
        assertThat(fresh.getStr("traceId")).hasSize(32).isEqualTo(fresh.getJSONObject("data").getStr("traceId"));
        assertThat(fresh.getJSONObject("data").getStr("uri")).isEqualTo("/oap-test/trace");
        assertThat(fresh.getJSONObject("data").getStr("parentSpanId")).isEmpty();

        // A JSON trace header is continued: traceId, uri and parentSpanId come from the caller,
        // and only a new 32-character spanId is made.
        JSONObject continued = call("{\"traceId\":\"t-1\",\"uri\":\"/caller\",\"parentSpanId\":\"s-1\"}");
        JSONObject data = continued.getJSONObject("data");
        assertThat(continued.getStr("traceId")).isEqualTo("t-1").isEqualTo(data.getStr("traceId"));
        assertThat(data.getStr("uri")).isEqualTo("/caller");
        assertThat(data.getStr("parentSpanId")).isEqualTo("s-1");
        assertThat(data.getStr("spanId")).hasSize(32);

        // An unparsable header is treated like no header, starting a different new trace under
        // this request's URI.
        JSONObject malformed = call("not json");
        assertThat(malformed.getStr("traceId")).hasSize(32).isNotEqualTo(fresh.getStr("traceId"));
        assertThat(malformed.getJSONObject("data").getStr("uri")).isEqualTo("/oap-test/trace");
    }

    @Test
    void restTemplateSendsTraceHeaderOnlyWithTraceOnAndTraceHeld() throws Exception {
        // /echo is answered before the credentials check, so this call needs no authentication.
        String echo = "http://127.0.0.1:" + es.getAddress().getPort() + "/echo";
        // The controller calls /echo through an intercepted RestTemplate while handling the
        // request, so the header it sends carries this request's trace, with the request's span as
        // parent.
        JSONObject data = JSONUtil.parseObj(mvc.perform(get("/oap-test/trace").param("echo", echo))
                .andReturn().getResponse().getContentAsString()).getJSONObject("data");
        TraceMetaInfo sent = JSONUtil.toBean(ECHOED.poll(5, TimeUnit.SECONDS), TraceMetaInfo.class);
        assertThat(sent.getTraceId()).isEqualTo(data.getStr("traceId"));
        assertThat(sent.getUri()).isEqualTo("/oap-test/trace");
        assertThat(sent.getParentSpanId()).isEqualTo(data.getStr("spanId"));

        hold("t-2", "s-2");
        // A trace is held, but fresh default properties have tracing off, so no header is sent.
        restTemplate(new OapClientConfigProperties()).getForObject(echo, String.class);
        assertThat(ECHOED.poll(5, TimeUnit.SECONDS)).isEqualTo("none");
        TraceTransferDtoHolder.clean();
        // The configured properties had tracing on above, but with no trace held nothing is sent
        // either.
        restTemplate(props).getForObject(echo, String.class);
        assertThat(ECHOED.poll(5, TimeUnit.SECONDS)).isEqualTo("none");
    }

    @Test
    void dubboCallCarriesTraceToProvider() throws Exception {
        int port;
        // Opens and closes a socket on port 0 only to learn a free port for the Dubbo protocol.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ServiceConfig<TraceEcho> service = new ServiceConfig<>();
        service.setInterface(TraceEcho.class);
        service.setRef(new TraceEchoImpl());
        ReferenceConfig<TraceEcho> reference = new ReferenceConfig<>();
        reference.setInterface(TraceEcho.class);
        reference.setUrl("dubbo://127.0.0.1:" + port);
        ApplicationConfig application = new ApplicationConfig("oap-test");
        // Disabling QoS keeps Dubbo from opening its own command port.
        application.setQosEnable(false);
        System.setProperty("dubbo.service.shutdown.wait", "200");
        // one provider thread, so the second call meets the thread of the first
        ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
        protocol.setThreads(1);
        DubboBootstrap bootstrap = DubboBootstrap.newInstance();
        try {
            // NO_AVAILABLE runs without a registry, and the reference reaches the provider through
            // its direct URL.
            bootstrap.application(application).registry(new RegistryConfig(RegistryConfig.NO_AVAILABLE))
                    .protocol(protocol).service(service).reference(reference).start();
            hold("t-3", "s-3");
            Map<String, String> seen = reference.get().trace();
            // The provider sees the caller's traceId and uri, the caller's span as its parent and
            // a new spanId of its own.
            assertThat(seen).containsEntry("traceId", "t-3").containsEntry("uri", "/caller")
                    .containsEntry("parentSpanId", "s-3");
            assertThat(seen.get("spanId")).hasSize(32);
            // The provider runs on a Dubbo thread, not on the calling test thread.
            assertThat(seen.get("threadName")).doesNotStartWith(Thread.currentThread().getName());
            TraceTransferDtoHolder.clean();
            // After the caller clears its trace, the same provider thread answers without any
            // traceId, so nothing from the first call stays on it.
            assertThat(reference.get().trace()).doesNotContainKey("traceId").containsEntry("threadName", seen.get("threadName"));
        } finally {
            bootstrap.destroy();
        }
    }

    @Test
    void executorTasksSeeSubmittersTrace() throws Exception {
        hold("t-4", "s-4");
        // The @Async pool's threads are named with the dorlerex-Async- prefix and see the
        // submitter's trace id.
        assertThat(asyncProbe.trace().get(5, TimeUnit.SECONDS)).startsWith("dorlerex-Async-").endsWith("|t-4");
        // The plain executor bean defined in TestApp also runs the task with t-4.
        assertThat(otherExecutor.submitListenable(getTraceId::getTraceId).get(5, TimeUnit.SECONDS)).isEqualTo("t-4");
    }

    @Test
    void logsAreBulkIndexedMonthlyWithTraceFields() throws Exception {
        hold("t-5", "s-5");
        // The message is indexed as the unformatted pattern, so documents are matched on "appended
        // {}".
        LoggerFactory.getLogger("oap.test").info("appended {}", "line");
        // cause holds the innermost exception's message, so an outer and inner chain gives
        // "inner".
        LoggerFactory.getLogger("oap.test").error("failed", new IllegalStateException("outer", new RuntimeException("inner")));
        LoggerFactory.getLogger("oap.test").error("failed alone", new IllegalStateException("own"));
        HashMap<String, String> instant = new HashMap<>();
        instant.put("orderNo", "42");
        // DsLog adds the map's entries as document fields and records the calling object's class
        // as className; the level is stored in lowercase.
        DsLog.warn(this, instant, "dslog line");

        Map<String, Object> appended = awaitDoc("log-collection-", d -> "appended {}".equals(d.getStr("message")));
        assertThat(appended).containsEntry("traceId", "t-5").containsEntry("spanId", "s-5")
                .containsEntry("level", "INFO").containsEntry("className", "oap.test");
        assertThat(awaitDoc("log-collection-", d -> "failed".equals(d.getStr("message")))).containsEntry("cause", "inner");
        assertThat(awaitDoc("log-collection-", d -> "failed alone".equals(d.getStr("message")))).containsEntry("cause", "own");
        Map<String, Object> ds = awaitDoc("log-collection-", d -> "dslog line".equals(d.getStr("message")));
        assertThat(ds).containsEntry("level", "warn").containsEntry("orderNo", "42").containsEntry("traceId", "t-5")
                .containsEntry("className", OapJobsTest.class.getName());
        // Every document write carried the same basic credentials, which the client sends after
        // the 401 challenge from serve().
        assertThat(AUTH).isNotEmpty().allMatch(("Basic " + Base64.getEncoder()
                .encodeToString("elastic:changeme".getBytes(StandardCharsets.UTF_8)))::equals);
    }

    @Test
    void healthExaminationIndexesServerInfoMonthly() throws Exception {
        // Any document in this month's server-info index is accepted.
        JSONObject doc = JSONUtil.parseObj(awaitDoc("server-info-", d -> true));
        assertThat((Map<String, Object>) doc).containsEntry("appKey", "oap-test").containsKeys("sysInfo", "ip");
        // cpuInfo, memInfo and jvmInfo are stored as JSON strings inside the document, so each one
        // is parsed again.
        assertThat(JSONUtil.parseObj(doc.getStr("cpuInfo")).getInt("cpuNum")).isPositive();
        assertThat(JSONUtil.parseObj(doc.getStr("memInfo")).getLong("total")).isPositive();
        assertThat(JSONUtil.parseObj(doc.getStr("jvmInfo")).getStr("version")).isEqualTo(System.getProperty("java.version"));
        // The timestamp is in milliseconds and must be within a minute of now.
        assertThat(doc.getLong("timeStamp")).isCloseTo(System.currentTimeMillis(), within(60_000L));
    }

    private JSONObject call(String traceHeader) throws Exception {
        // A null header sends the request without traceMetaInfo.
        return JSONUtil.parseObj(mvc.perform(traceHeader == null ? get("/oap-test/trace")
                : get("/oap-test/trace").header("traceMetaInfo", traceHeader)).andReturn().getResponse().getContentAsString());
    }

    /**
     * Puts a trace on this thread's holder: traceId and uri in the persistent part, which travels
     * with the trace, and spanId in the temporary part. Tests clear it with
     * TraceTransferDtoHolder.clean().
     */
    private static void hold(String traceId, String spanId) {
        TracePersistentInfo persistent = new TracePersistentInfo();
        persistent.put("traceId", traceId);
        persistent.put("uri", "/caller");
        TraceTemporaryInfo temporary = new TraceTemporaryInfo();
        temporary.put("spanId", spanId);
        TraceTransferDtoHolder.setInstance(new TraceTransferDto(persistent, temporary));
    }

    /**
     * A fresh template whose interceptor reads the given properties, so each call can choose
     * whether tracing is on.
     */
    private static RestTemplate restTemplate(OapClientConfigProperties properties) {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getInterceptors().add(new RestTemplateOapInterceptor(properties));
        return restTemplate;
    }

    /**
     * Polls up to 150 times, 100 ms apart, which gives about 15 seconds. A document counts only
     * when its index equals prefix plus MONTH exactly and the predicate accepts it; otherwise an
     * AssertionError reports how many documents arrived.
     */
    private static Map<String, Object> awaitDoc(String indexPrefix, Predicate<JSONObject> match) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (String[] doc : DOCS) {
                if (doc[0].equals(indexPrefix + MONTH) && match.test(JSONUtil.parseObj(doc[1]))) {
                    return JSONUtil.parseObj(doc[1]);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no matching document in " + indexPrefix + MONTH + ": " + DOCS.size() + " documents");
    }

    /** Answers the 7.17 client: version check, single index and bulk; /echo records the trace header. */
    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String answer = "{}";
        int status = 200;
        // /echo is checked before credentials, so it answers even without an Authorization header.
        if ("/echo".equals(path)) {
            String header = ex.getRequestHeaders().getFirst("traceMetaInfo");
            ECHOED.add(header == null ? "none" : header);
        } else if (auth == null) {
            // A 401 with a Basic challenge makes the client answer with its configured
            // credentials.
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"security\"");
            status = 401;
        } else if ("/".equals(path)) {
            // The root request returns cluster information, which the client reads before
            // indexing.
            answer = "{\"name\":\"n\",\"cluster_name\":\"c\",\"cluster_uuid\":\"u\",\"version\":{\"number\":\"7.17.15\","
                    + "\"build_flavor\":\"default\",\"build_type\":\"tar\",\"build_hash\":\"h\",\"build_date\":"
                    + "\"2023-11-10T22:03:46.987399016Z\",\"build_snapshot\":false,\"lucene_version\":\"8.11.1\","
                    + "\"minimum_wire_compatibility_version\":\"6.8.0\",\"minimum_index_compatibility_version\":\"6.0.0\"},"
                    + "\"tagline\":\"You Know, for Search\"}";
        } else {
            AUTH.add(auth);
            boolean bulk = path.endsWith("/_bulk");
            // A bulk body is NDJSON with alternating action and source lines. A single index
            // request is rewritten into the same pair, taking the index from the path's first
            // segment, since splitting on "/" makes element 0 empty.
            String[] lines = bulk ? body.split("\n") : new String[] {"{\"index\":{\"_index\":\"" + path.split("/")[1] + "\"}}", body};
            List<String> items = new java.util.ArrayList<>();
            // Steps over pairs, so a trailing line without a partner is ignored.
            for (int i = 0; i + 1 < lines.length; i += 2) {
                String index = JSONUtil.parseObj(lines[i]).getJSONObject("index").getStr("_index");
                DOCS.add(new String[] {index, lines[i + 1]});
                // _id and _seq_no take DOCS.size() after the add, so the first document gets 1,
                // the next 2, and so on.
                String fields = "\"_index\":\"" + index + "\",\"_type\":\"_doc\",\"_id\":\"" + DOCS.size() + "\",\"_version\":1,"
                        + "\"result\":\"created\",\"_shards\":{\"total\":1,\"successful\":1,\"failed\":0},\"_seq_no\":"
                        + DOCS.size() + ",\"_primary_term\":1";
                items.add(bulk ? "{\"index\":{" + fields + ",\"status\":201}}" : "{" + fields + "}");
            }
            // Single writes answer 201 with one item; bulk answers 200 with one item per document
            // and errors set to false.
            status = bulk ? 200 : 201;
            answer = bulk ? "{\"took\":1,\"errors\":false,\"items\":[" + String.join(",", items) + "]}" : items.get(0);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // The client checks this header to accept the server as Elasticsearch.
        ex.getResponseHeaders().set("X-Elastic-Product", "Elasticsearch");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /**
     * Remote interface exported and referenced through Dubbo in dubboCallCarriesTraceToProvider.
     */
    public interface TraceEcho {
        Map<String, String> trace();
    }

    /** Provider side: answers with the trace the provider thread holds. */
    public static class TraceEchoImpl implements TraceEcho {
        @Override
        public Map<String, String> trace() {
            // addTraceInfo fills the map with the trace fields the provider thread holds;
            // threadName is added so the second call can be shown to reuse the same thread.
            Map<String, String> seen = DsLog.addTraceInfo(new HashMap<>());
            seen.put("threadName", Thread.currentThread().getName());
            return seen;
        }
    }

    @Component
    public static class AsyncProbe {
        @Autowired
        private IGetTraceId getTraceId;

        @Async
        public CompletableFuture<String> trace() {
            // Answers with the executing thread's name and the trace id that thread sees, joined
            // by "|".
            return CompletableFuture.completedFuture(Thread.currentThread().getName() + "|" + getTraceId.getTraceId());
        }
    }

    @RestController
    public static class TraceController {
        @Autowired
        private OapClientConfigProperties props;

        @GetMapping("/oap-test/trace")
        public AjaxResult<?> trace(@RequestParam(required = false) String echo) {
            if (echo != null) {
                restTemplate(props).getForObject(echo, String.class);
            }
            return AjaxResult.successData(DsLog.addTraceInfo(new HashMap<>()));
        }
    }

    /**
     * The DataSource and Redis auto-configurations are excluded, so the context starts without a
     * database or Redis.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration(exclude = {DataSourceAutoConfiguration.class, RedisAutoConfiguration.class})
    @ComponentScan("com.dorlerex.common")
    static class TestApp {
        @Bean
        ThreadPoolTaskExecutor otherExecutor() {
            ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
            executor.initialize();
            return executor;
        }
    }
}
