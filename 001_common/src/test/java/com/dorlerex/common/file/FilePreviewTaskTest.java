/*
 * Checks that, with the preview task switched on, an upload to the default bucket sends one
 * addTask request to the preview server. A JDK HttpServer on a random local port records each
 * request's path and query in a static queue and answers 503. Its address is registered as the
 * preview property before the context starts. The test uploads a file, waits up to five seconds
 * for the recorded request, and compares it with the download URI prefixed by the storage
 * endpoint.
 */
package com.dorlerex.common.file;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dorlerex.common.core.framework.config.ApplicationConfig;
import com.dorlerex.common.file.utils.MinIoUtil;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Upload with the preview task switched on: the upload sends addTask?url=... to the preview server,
 * on core's async pool, so a preview server that fails does not fail the upload.
 */
@SpringBootTest(properties = "dorlerex.file.enabled-upload-file-add-preview-task=true")
@Import(ApplicationConfig.class)
@AutoConfigureMockMvc
class FilePreviewTaskTest {
    /**
     * Static because both the server handler and the static DynamicPropertySource method use it.
     * The handler adds from a server thread and the test reads with a timed poll.
     */
    private static final BlockingQueue<String> TASKS = new LinkedBlockingQueue<>();
    private static HttpServer previewServer;

    @Autowired
    private MockMvc mvc;
    @Autowired
    private MinIoUtil minIoUtil;

    @DynamicPropertySource
    static void previewAddress(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the operating system choose a free port, which is read back when the
        // property is registered.
        previewServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        previewServer.createContext("/", exchange -> {
            TASKS.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            // A 503 with length -1 sends no body. The upload must still return code 200, which
            // shows that a failing preview server does not reach the caller.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        previewServer.start();
        // The supplier runs after start, so the bound port is known by then.
        registry.add("dorlerex.file.kk-file-preview-address",
                () -> "http://127.0.0.1:" + previewServer.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stop() {
        previewServer.stop(0);
    }

    @Test
    void uploadToDefaultBucketAddsPreviewTask() throws Exception {
        // No bucket parameter is sent, so the upload goes to the default bucket.
        MockMultipartFile file = new MockMultipartFile("file", "plan.docx", "application/octet-stream", new byte[] {7, 7});
        String json = mvc.perform(multipart("/uploadfile").file(file))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString();
        String uri = JsonPath.read(json, "$.data.downLoadUri");
        assertThat(uri).startsWith("/fileAgent/dzda/");
        // A timed poll is used because the task is sent asynchronously. If nothing arrives within
        // 5 seconds, poll returns null and the equality check fails.
        assertThat(TASKS.poll(5, TimeUnit.SECONDS)).isEqualTo("/addTask?url=http://127.0.0.1:9090" + uri);
        minIoUtil.deleteObject("dzda", uri.substring(uri.lastIndexOf('/') + 1));
    }
}
