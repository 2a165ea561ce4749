package com.dorlerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dorlerex.common.oap.logappender.OapAppender;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The program starts with its parts joined (Redis and ZooKeeper on 127.0.0.1, as .ci/run starts them).
 */
@SpringBootTest(properties = {"dubbo.protocol.port=-1", "dubbo.application.qos-enable=false"})
@AutoConfigureMockMvc
class DorlerexApplicationTest {
    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ApplicationContext context;

    @Test
    void startsWithItsPartsJoined() throws Exception {
        assertTrue(context.containsBean("httpRequestTraceContextFilter"));
        assertEquals(1, OapAppender.serverStatus);
        // the security chain refuses a request without a token; the trace filter ran before it
        mockMvc.perform(get("/system/dict/data/type/sys_user_sex"))
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.code").value(401))
                .andExpect(jsonPath("$.traceId").isNotEmpty());
    }
}
