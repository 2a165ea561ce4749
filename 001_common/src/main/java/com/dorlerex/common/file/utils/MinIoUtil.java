/*
 * Wraps an injected MinioClient for bucket and object work: creating, listing and removing
 * buckets, and uploading, inspecting, listing, downloading and deleting objects. Each upload
 * stores the stream under a random UUID-based object name, then calls statObject to read back what
 * the server stored. It returns a HashMap with size, userMetaData, bucket and a downLoadUri of the
 * form /fileAgent/{bucket}/{objectName}. It then fetches this bean from the Spring context and
 * calls addKkFileViewCacheTask. When enabled in FileConfigurationProperties, that method sends a
 * GET to the preview server's addTask endpoint with the file's full URL.
 */
package com.dorlerex.common.file.utils;

import cn.hutool.core.util.IdUtil;

import com.dorlerex.common.core.util.spring.SpringUtils;
import com.dorlerex.common.file.config.FileConfigurationProperties;
import com.dorlerex.common.file.domain.FileInfo;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.ListObjectsArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveBucketArgs;
import io.minio.RemoveObjectArgs;
import io.minio.Result;
import io.minio.StatObjectArgs;
import io.minio.StatObjectResponse;
import io.minio.messages.Bucket;
import io.minio.messages.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@Component
public class MinIoUtil {
    @Autowired
    private MinioClient minioClient;
    @Autowired
    private FileConfigurationProperties fileConfigurationProperties;

    /**
     * 创建桶,如果存在不创建
     *
     * @param bucket
     */
    public void createBucket(String bucket) throws Exception {
        // Checking first lets callers invoke this for a bucket that already exists. The check and
        // the create are separate calls, so two callers racing can both see false and both reach
        // makeBucket.
        boolean found = minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucket).build());
        if (!found) {
            minioClient.makeBucket(MakeBucketArgs.builder().bucket(bucket).build());
        }
    }

    /**
     * 添加文件
     *
     * @param file         文件
     * @param userMetaData 文件用户元数据
     * @return 文件信息
     */
    public HashMap uploadFile(MultipartFile file, String bucket, HashMap userMetaData) throws Exception {
        //生成随机文件名
        String randomFileName = generateUri(file);
        HashMap result = new HashMap();
        // A null map is replaced so the put below has a target. A map passed in by the caller is
        // modified in place and gains the originalfilename key.
        if (userMetaData == null) {
            userMetaData = new HashMap();
        }
        //添加原来的文件名到自定义属性中
        userMetaData.put("originalfilename", file.getOriginalFilename());
        // try-with-resources closes the multipart stream once putObject returns or throws.
        try (InputStream inputStream = file.getInputStream()) {
            // Passing -1 as the size tells the client the length is unknown, so it uploads in
            // parts of 10 * 1024 * 1024 = 10,485,760 bytes.
            minioClient.putObject(
                    PutObjectArgs.builder().bucket(bucket)
                            .userMetadata(userMetaData)
                            .object(randomFileName)
                            .stream(inputStream, -1L, 10 * 1024 * 1024)
                            .build());
        }
        // Reading the object back means size, metadata and bucket come from the server's stored
        // copy rather than from the request.
        StatObjectResponse statObjectResponse = minioClient.statObject(
                StatObjectArgs.builder().bucket(bucket).object(randomFileName).build());
        result.put("size", statObjectResponse.size());
        result.put("userMetaData", statObjectResponse.userMetadata());
        result.put("bucket", statObjectResponse.bucket());
        // For example, bucket "docs" and object "<uuid>.pdf" give "/fileAgent/docs/<uuid>.pdf".
        // The preview task below builds its full URL from this same string.
        String downLoadUri = "/fileAgent/" + statObjectResponse.bucket() + "/" + randomFileName;
        result.put("downLoadUri", downLoadUri);
        // 开启上传文件自动添加预览任务，经代理调用才会异步执行
        SpringUtils.getBean(MinIoUtil.class).addKkFileViewCacheTask(downLoadUri);
        return result;
    }

    /**
     * 开启上传文件自动添加预览缓存任务
     */
    @Async
    protected void addKkFileViewCacheTask(String downLoadUri) {
        // Does nothing when upload preview tasks are switched off or not configured.
        if (!Boolean.TRUE.equals(fileConfigurationProperties.getEnabledUploadFileAddPreviewTask())) {
            return;
        }
        // The configured MinIO address is prefixed to the relative downLoadUri to form an absolute
        // file URL.
        String serverAddress = fileConfigurationProperties.getMinioAddress();
        String allFileUrl = serverAddress.concat(downLoadUri);
        String kkFilePreviewAddress = fileConfigurationProperties.getKkFilePreviewAddress();
        // The pieces are joined with no separator, so the preview address must already end with
        // the path separator. The file URL is appended as is, without URL-encoding.
        String requestUrl = kkFilePreviewAddress.concat("addTask?url=").concat(allFileUrl);
        // A new RestTemplate is built per call, and the response body of the GET is discarded.
        RestTemplate restTemplate = new RestTemplate();
        // http访问 添加预览缓存任务
        restTemplate.getForObject(requestUrl, String.class);
    }


    /**
     * 添加文件
     *
     * @param file
     * @param bucket
     * @param userMetaData
     * @return
     * @throws Exception
     */
    public HashMap uploadFile(File file, String bucket, HashMap userMetaData) throws Exception {
        // The stream is opened and closed here, and file.getName() supplies the extension for the
        // random object name.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            return uploadFile(fileInputStream, file.getName(), bucket, userMetaData);
        }
    }

    /**
     * 添加文件
     *
     * @param bucket
     * @param inputStream
     * @param filename
     * @param userMetaData
     */
    public HashMap uploadFile(InputStream inputStream, String filename, String bucket, HashMap userMetaData) throws Exception {
        // Unlike the multipart overload, this one adds no originalfilename entry and passes
        // userMetaData to the builder unchanged. The caller owns the stream and must close it.
        String randomFileName = generateUri(filename);
        HashMap result = new HashMap();
        minioClient.putObject(
                PutObjectArgs.builder().bucket(bucket)
                        .userMetadata(userMetaData)
                        .object(randomFileName)
                        .stream(inputStream, -1L, 10 * 1024 * 1024)
                        .build());
        StatObjectResponse statObjectResponse = minioClient.statObject(
                StatObjectArgs.builder().bucket(bucket).object(randomFileName).build());
        result.put("size", statObjectResponse.size());
        result.put("userMetaData", statObjectResponse.userMetadata());
        result.put("bucket", statObjectResponse.bucket());
        String downLoadUri = "/fileAgent/" + statObjectResponse.bucket() + "/" + randomFileName;
        result.put("downLoadUri", downLoadUri);
        // 开启上传文件自动添加预览任务，经代理调用才会异步执行
        SpringUtils.getBean(MinIoUtil.class).addKkFileViewCacheTask(downLoadUri);
        return result;
    }

    /**
     * 获取文件信息
     *
     * @param bucket
     * @param objectName
     * @return
     */
    public HashMap info(String bucket, String objectName) throws Exception {
        // Returns the same map shape as an upload, but for an existing object name. statObject
        // throws if the object is absent.
        StatObjectResponse statObjectResponse = minioClient.statObject(StatObjectArgs.builder().
                bucket(bucket).object(objectName).build());
        HashMap result = new HashMap();
        result.put("size", statObjectResponse.size());
        result.put("userMetaData", statObjectResponse.userMetadata());
        result.put("bucket", statObjectResponse.bucket());
        result.put("downLoadUri", "/fileAgent/" + statObjectResponse.bucket() + "/" + objectName);
        return result;
    }


    /**
     * 获取桶列表
     *
     * @return
     * @throws Exception
     */
    public List<String> listBuckets() throws Exception {
        List<Bucket> list = minioClient.listBuckets();
        List<String> names = new ArrayList<>();
        list.forEach(b -> names.add(b.name()));
        return names;
    }


    /**
     * 获取所有文件列表
     *
     * @param bucket
     * @return
     * @throws Exception
     */
    public List<FileInfo> listFiles(String bucket) throws Exception {
        // With recursive set, objects under nested prefixes are listed by their full names instead
        // of being grouped by prefix.
        Iterable<Result<Item>> results = minioClient.listObjects(ListObjectsArgs.builder().bucket(bucket).recursive(true).build());
        List<FileInfo> infos = new ArrayList<>();
        results.forEach(r -> {
            FileInfo info = new FileInfo();
            // An entry whose Result.get throws is printed and skipped, so the list can hold fewer
            // entries than the bucket listing.
            try {
                Item item = r.get();
                info.setFileName(item.objectName());
                info.setDirectory(item.isDir());
                infos.add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return infos;
    }

    /**
     * 下载文件
     *
     * @param bucket
     * @param objectName
     * @return
     */
    public InputStream download(String bucket, String objectName) throws Exception {
        // The returned stream reads the object body from the server, and the caller must close it.
        return minioClient.getObject(GetObjectArgs.builder().
                bucket(bucket).object(objectName).build());
    }


    /**
     * 删除桶
     *
     * @param bucket
     */
    public void deleteBucket(String bucket) throws Exception {
        // MinIO refuses to remove a bucket that still holds objects, so callers must delete its
        // objects first.
        minioClient.removeBucket(RemoveBucketArgs.builder().bucket(bucket).build());
    }

    /**
     * 删除对象
     *
     * @param bucket
     * @param objectName
     */
    public void deleteObject(String bucket, String objectName) throws Exception {
        minioClient.removeObject(RemoveObjectArgs.builder().
                bucket(bucket).object(objectName).build());
    }


    /**
     * 生成文件下载的url
     *
     * @param multipartFile
     * @return
     */
    public String generateUri(MultipartFile multipartFile) {
        String originalFilename = multipartFile.getOriginalFilename();
        // Takes everything after the last dot: "a.tar.gz" gives "gz". With no dot, lastIndexOf
        // returns -1, the +1 makes it 0 and the whole name is used, so "README" becomes
        // "<uuid>.README".
        String fileExtension = originalFilename.substring(originalFilename.lastIndexOf(".") + 1);
        // simpleUUID yields 32 hex characters without hyphens, so names never clash in practice
        // and keep only the original extension.
        return IdUtil.simpleUUID() + "." + fileExtension;
    }


    /**
     * 生成文件下载的url
     *
     * @param filename
     * @return
     */
    public String generateUri(String filename) {
        // Uses the same extension rule as the multipart overload: the text after the last dot, or
        // the whole name if it has no dot.
        String fileExtension = filename.substring(filename.lastIndexOf(".") + 1);
        return IdUtil.simpleUUID() + "." + fileExtension;
    }

    /**
     * 查询文件是否存在
     *
     * @param bucketName bucket名称
     * @param objectName 文件名称
     * @return bool
     */
    public boolean isObjectExist(String bucketName, String objectName) {
        boolean exist = true;
        try {
            minioClient.statObject(StatObjectArgs.builder().bucket(bucketName).object(objectName).build());
        } catch (Exception e) {
            // Any failure counts as absent, including network, credential or bucket errors, not
            // only a missing object.
            exist = false;
        }
        return exist;
    }
}
