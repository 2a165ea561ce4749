/*
 * Exposes HTTP endpoints that upload, list, download, describe and delete MinIO objects and
 * buckets, delegating each call to the injected MinIoUtil and wrapping results in AjaxResult.
 * Download and info take one full path of the form /fileAgent/{bucket}/{objectName}, strip commas
 * and URL-decode it, then split it with getBucket and getRealObjectName into bucket and object
 * name. Delete takes bucket and object name as separate parameters instead. Upload and list
 * default to the bucket dzda when none is given.
 */
package com.dorlerex.common.file.controller;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.file.utils.MinIoUtil;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequiredArgsConstructor
public class FileController {
    private static final Logger logger = LoggerFactory.getLogger(FileController.class);
    private final MinIoUtil minioUtil;

    
    /**
     * Prints how a sample path splits: the leading slash yields an empty first element, so the
     * array is ["", "fileAgent", "dorlerex", "text.txt"] and indexes 2 and 3 hold bucket and
     * object name.
     */
    public static void main(String[] args) {
        String s = "/fileAgent/dorlerex/text.txt";
        String[] split = s.split("/");
        System.out.println(JSONUtil.toJsonStr(split));

        System.out.println(split[2]);
        System.out.println(split[3]);
       
    }
    
    /**
     * 创建文件filePath = /{bucket}/{objectName}
     *
     * @param file     文件
     */
    @RequestMapping(value = "/uploadfile", method = RequestMethod.POST)
    @ResponseBody
    public AjaxResult fileupload(@RequestParam MultipartFile file,
                                  @RequestParam(required = false, defaultValue = "dzda") String bucket
                                  ) throws Exception {
        // The header map is passed empty, and the map returned by the upload is sent back as the
        // response data.
        HashMap header = new HashMap();
        HashMap result = minioUtil.uploadFile(file, bucket, header);
        return AjaxResult.successData(result);
    }


    @ResponseBody
    @RequestMapping(value = "/listBuckets", method = RequestMethod.GET)
    public AjaxResult listBuckets() throws Exception{
        return AjaxResult.successData(minioUtil.listBuckets());
    }

    @ResponseBody
    @RequestMapping(value = "/listFiles", method = RequestMethod.GET)
    public AjaxResult listFiles(@RequestParam(required = false, defaultValue = "dzda") String bucket) throws Exception{
        return AjaxResult.successData(minioUtil.listFiles(bucket));
    }

    /**
     * 文件下载
     *
     * @param objectName /fileAgent/{bucket}/{objectName}
     */
    @ResponseBody
    @RequestMapping(value = "/downloadFile", method = RequestMethod.GET)
    public void downloadFile(@RequestParam String objectName,
                             HttpServletResponse response) throws Exception {
        // Raw commas are dropped before decoding, but a %2C turns into a comma on the next line
        // and survives.
        if (objectName.contains(",")) {
            objectName = objectName.replace(",", "");
        }
        objectName = URLDecoder.decode(objectName, "UTF-8");

        // The object stream is opened before the name lookup and is closed in the finally block
        // whatever happens while copying.
        InputStream in = minioUtil.download(this.getBucket(objectName), getRealObjectName(objectName));
        try {
            String originalfilename = "";
            try {
                // A RuntimeException from the lookup, including the NullPointerException when
                // userMetaData is absent, is only printed; the download still proceeds with an
                // empty original name.
                HashMap<String, Object> info = minioUtil.info(this.getBucket(objectName), getRealObjectName(objectName));
                Map<String, String> userMetaData = (Map<String, String>) info.get("userMetaData");
                originalfilename = userMetaData.get("originalfilename");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }


            ServletOutputStream out = response.getOutputStream();
            // Falls back to the last path segment when no original name was stored: for
            // /fileAgent/dzda/a b.txt the header becomes filename=a+b.txt, because URLEncoder
            // turns spaces into plus signs.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode((StrUtil.isNotBlank(originalfilename) ? originalfilename : objectName.substring(objectName.lastIndexOf("/") + 1)), "UTF-8"));
            response.setContentType("application/octet-stream");
            response.setCharacterEncoding("UTF-8");
            // 文件缓冲区
            byte[] buffer = new byte[1024];
            int length = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            out.close();
        } finally {
            // 出错时也释放存储的流和连接
            in.close();
        }
    }

    /**
     * 获取文件信息
     *
     * @param objectName /fileAgent/{bucket}/{objectName}
     */
    @ResponseBody
    @RequestMapping(value = "/info", method = RequestMethod.GET)
    public AjaxResult info(@RequestParam String objectName) throws Exception {
        if (objectName.contains(",")) {
            objectName = objectName.replace(",", "");
        }
        objectName = URLDecoder.decode(objectName, "UTF-8");
        // Throws the same RuntimeException as download when the decoded path splits into fewer
        // than four parts.
        HashMap<String, Object> objectMap = minioUtil.info(this.getBucket(objectName), getRealObjectName(objectName));
        return AjaxResult.successData(objectMap);
    }

    /**
     * 删除文件
     *
     * @param bucket     bucket名称
     * @param objectName bucket内的对象名
     */
    @ResponseBody
    @RequestMapping(value = "/deleteFile", method = RequestMethod.GET)
    public AjaxResult deleteFile(@RequestParam(required = false, defaultValue = "dorlerex") String bucket, @RequestParam String objectName) throws Exception {
        // Unlike download and info, this takes the bucket and object name separately, and the
        // bucket defaults to dorlerex rather than dzda.
        minioUtil.deleteObject(bucket, objectName);
        return AjaxResult.success();
    }


    /**
     * 删除bucket
     */
    @ResponseBody
    @RequestMapping(value = "/deleteBucket", method = RequestMethod.GET)
    public AjaxResult deleteBucket(@RequestParam String bucket) throws Exception {
        minioUtil.deleteBucket(bucket);
        return AjaxResult.success();
    }


    /**
     * @return fullPathObjectName = /fileAgent/{bucket}/{objectName} 中的 bucket
     */
    public String getBucket(String fullPathObjectName) {
        // 从fullPathObjectName中获取bucket
        String[] split = fullPathObjectName.split("/");
        // 【/fileAgent/dorlerex/text.txt】
        if (split.length < 4) {
            // Rejects paths yielding fewer than four parts; without a leading slash,
            // fileAgent/dzda/a.txt splits into three elements and lands here.
            throw new RuntimeException("fullPathObjectName异常!");
        }
        return split[2];
    }

    /**
     * @return fullPathObjectName = /fileAgent/{bucket}/{objectName} 中的 objectName
     */
    public String getRealObjectName(String fullPathObjectName) {
        // 从fullPathObjectName中获取objectName
        String[] split = fullPathObjectName.split("/");
        // 【/fileAgent/dorlerex/text.txt】
        if (split.length < 4) {
            throw new RuntimeException("fullPathObjectName异常!");
        }
        // Only the segment right after the bucket is returned, so /fileAgent/dzda/dir/a.txt gives
        // dir rather than dir/a.txt.
        return split[3];
    }


}
