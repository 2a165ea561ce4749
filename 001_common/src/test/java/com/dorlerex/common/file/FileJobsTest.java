/*
 * Exercises the file endpoints end to end through MockMvc against a live S3-compatible store, and
 * checks that the utility bean and the raw S3 client see the same objects. The upload helper posts
 * a multipart file, checks the echoed metadata and returns the download URI. The main test creates
 * a fresh bucket, uploads two files, then lists, inspects and downloads them. It next fails to
 * drop the non-empty bucket, deletes each object and finally drops the bucket. Other tests cover
 * /info rejections, MinIoUtil's file and stream uploads, and the S3 client on the default bucket,
 * each removing what it stored.
 */
package com.dorlerex.common.file;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dorlerex.common.file.utils.MinIoUtil;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/**
 * FileController, MinIoUtil and the AmazonS3 client against the S3 server at http://127.0.0.1:9090 (bucket dzda).
 */
@SpringBootTest
@AutoConfigureMockMvc
class FileJobsTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private MinIoUtil minIoUtil;
    @Autowired
    private AmazonS3 amazonS3;

    /**
     * Uploads body as the part "file" into bucket and returns the download URI. size is compared
     * with body.length(), a character count, so it equals the byte count only for single-byte text
     * such as the ASCII bodies used here.
     */
    private String upload(String bucket, String name, String body) throws Exception {
        MockMultipartFile file = new MockMultipartFile("file", name, "text/plain", body.getBytes(StandardCharsets.UTF_8));
        String json = mvc.perform(multipart("/uploadfile").file(file).param("bucket", bucket))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.size").value(body.length()))
                .andExpect(jsonPath("$.data.bucket").value(bucket))
                .andExpect(jsonPath("$.data.userMetaData.originalfilename").value(name))
                .andReturn().getResponse().getContentAsString();
        String uri = JsonPath.read(json, "$.data.downLoadUri");
        // The stored name is 32 lowercase hex characters plus the original extension, so
        // "notes.md" becomes /fileAgent/<bucket>/<32 hex>.md. The original name survives only in
        // userMetaData.
        assertThat(uri).matches("/fileAgent/" + bucket + "/[0-9a-f]{32}\\." + name.substring(name.lastIndexOf('.') + 1));
        return uri;
    }

    @Test
    void uploadListInspectDownloadAndDeleteOverHttp() throws Exception {
        // The nanoTime suffix gives each run its own bucket, so leftovers from an earlier run
        // cannot clash.
        String bucket = "files-" + System.nanoTime();
        minIoUtil.createBucket(bucket);
        // The repeated call checks that createBucket accepts a bucket that already exists instead
        // of throwing.
        minIoUtil.createBucket(bucket);
        String uriA = upload(bucket, "a.txt", "alpha");
        String uriB = upload(bucket, "notes.md", "bravo!");
        // The object name is the last path segment of the URI; listing and deletion use this bare
        // name.
        String nameA = uriA.substring(uriA.lastIndexOf('/') + 1);
        String nameB = uriB.substring(uriB.lastIndexOf('/') + 1);

        mvc.perform(get("/listBuckets")).andExpect(jsonPath("$.data", hasItem(bucket)))
                .andExpect(jsonPath("$.data", hasItem("dzda")));
        mvc.perform(get("/listFiles").param("bucket", bucket))
                .andExpect(jsonPath("$.data[*].fileName", containsInAnyOrder(nameA, nameB)))
                .andExpect(jsonPath("$.data[*].directory", containsInAnyOrder(false, false)));
        // /info takes the full /fileAgent/bucket/name path rather than bucket and name separately.
        // Size 6 is the byte length of "bravo!".
        mvc.perform(get("/info").param("objectName", uriB))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.size").value(6))
                .andExpect(jsonPath("$.data.bucket").value(bucket))
                .andExpect(jsonPath("$.data.userMetaData.originalfilename").value("notes.md"))
                .andExpect(jsonPath("$.data.downLoadUri").value(uriB));
        // The download restores the original name in Content-Disposition, not the stored hex name.
        mvc.perform(get("/downloadFile").param("objectName", uriA))
                .andExpect(header().string("Content-Disposition", "attachment;filename=a.txt"))
                .andExpect(content().bytes("alpha".getBytes(StandardCharsets.UTF_8)));

        // a bucket that still holds objects is refused
        mvc.perform(get("/deleteBucket").param("bucket", bucket)).andExpect(jsonPath("$.code").value(500));
        // Each object is deleted by bucket and bare name, which leaves the bucket empty so it can
        // be dropped.
        for (String name : new String[] {nameA, nameB}) {
            mvc.perform(get("/deleteFile").param("bucket", bucket).param("objectName", name))
                    .andExpect(jsonPath("$.code").value(200));
        }
        // After deletion isObjectExist reports false rather than throwing.
        assertThat(minIoUtil.isObjectExist(bucket, nameA)).isFalse();
        mvc.perform(get("/listFiles").param("bucket", bucket)).andExpect(jsonPath("$.data", hasSize(0)));
        // Once the bucket is empty, deletion succeeds and the bucket drops out of the listing.
        mvc.perform(get("/deleteBucket").param("bucket", bucket)).andExpect(jsonPath("$.code").value(200));
        mvc.perform(get("/listBuckets")).andExpect(jsonPath("$.data", not(hasItem(bucket))));
    }

    @Test
    void infoRefusesShortPathAndMissingObject() throws Exception {
        // "/fileAgent/x" has too few segments to give both bucket and name, so /info answers code
        // 500 with the path error message.
        mvc.perform(get("/info").param("objectName", "/fileAgent/x"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("fullPathObjectName异常!"));
        // A well-formed path to an absent object also yields code 500.
        mvc.perform(get("/info").param("objectName", "/fileAgent/dzda/missing-" + System.nanoTime() + ".txt"))
                .andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void minIoUtilUploadsFileAndStream(@TempDir Path dir) throws Exception {
        // For a name with several dots, only the last extension, ".pdf", is kept on the stored
        // object.
        File file = Files.write(dir.resolve("report.final.pdf"), new byte[] {1, 2, 3, 4}).toFile();
        // null metadata is accepted. The size comes back as a Long, here 4 for the four bytes
        // written.
        HashMap fromFile = minIoUtil.uploadFile(file, "dzda", null);
        String fileUri = (String) fromFile.get("downLoadUri");
        assertThat(fileUri).startsWith("/fileAgent/dzda/").endsWith(".pdf");
        assertThat(fromFile.get("size")).isEqualTo(4L);

        HashMap<String, String> meta = new HashMap<>();
        meta.put("owner", "tester");
        // The stream overload takes the file name separately, giving a ".log" object, and the
        // metadata passed in comes back under userMetaData.
        HashMap fromStream = minIoUtil.uploadFile(new ByteArrayInputStream("stream".getBytes(StandardCharsets.UTF_8)), "s.log", "dzda", meta);
        String streamUri = (String) fromStream.get("downLoadUri");
        assertThat(streamUri).endsWith(".log");
        assertThat((Map<String, String>) fromStream.get("userMetaData")).containsEntry("owner", "tester");

        for (String uri : new String[] {fileUri, streamUri}) {
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            assertThat(minIoUtil.isObjectExist("dzda", name)).isTrue();
            minIoUtil.deleteObject("dzda", name);
            assertThat(minIoUtil.isObjectExist("dzda", name)).isFalse();
        }
        // An unknown bucket makes isObjectExist return false, not throw.
        assertThat(minIoUtil.isObjectExist("no-such-bucket-" + System.nanoTime(), "x")).isFalse();
    }

    /**
     * Writes and deletes with the raw S3 client and checks through MinIoUtil, showing both reach
     * the same store and bucket.
     */
    @Test
    void amazonS3BeanReachesTheBucketPathStyle() throws Exception {
        String key = "s3-" + System.nanoTime() + ".txt";
        amazonS3.putObject("dzda", key, "from aws");
        assertThat(amazonS3.listObjects("dzda").getObjectSummaries()).extracting(S3ObjectSummary::getKey).contains(key);
        assertThat(minIoUtil.isObjectExist("dzda", key)).isTrue();
        amazonS3.deleteObject("dzda", key);
        assertThat(minIoUtil.isObjectExist("dzda", key)).isFalse();
    }
}
