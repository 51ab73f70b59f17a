/*
 * Implements IFileUtil on an object-storage client, treating slash-separated object keys as file
 * paths and key prefixes ending in "/" as directories. The constructor reads
 * WEB-INF/config/bos.xml to build the client, the public base URL and an ordered table of regex
 * rules that map a path to a bucket. Every operation resolves its bucket through getBucketName.
 * Writes go through writeInputStreamToFile, reads go through exists and readFileToInputSteam, and
 * directory operations page through prefix listings with a marker. checkIsCdnEnable matches this
 * class's bucket names against the domain list kept by BOSCDNFileUtil.
 */
package com.eldero.common.util.file;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.BosObjectSummary;
import com.baidubce.services.bos.model.GetObjectRequest;
import com.baidubce.services.bos.model.ListObjectsRequest;
import com.baidubce.services.bos.model.ListObjectsResponse;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.eldero.common.BaseInfo;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.mvc.FileResource;
import com.eldero.common.util.mvc.MultipartFileInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.multipart.MultipartFile;

public class BOSFileUtil implements IFileUtil {
    private final Log log = LogFactory.getLog(getClass());
    private BosClient bosClient;
    /**
     * Maps each rule pattern to its bucket name in configuration order. A rule text repeated under
     * another bucket replaces the earlier bucket but keeps its first position.
     */
    private LinkedHashMap<String, String> bucketRules = new LinkedHashMap<>();
    private String baseUrl;
    private MIME mime = new MIME();
    private BosClientConfiguration config = new BosClientConfiguration();
    /**
     * Holds names from every bucket element in file order; only checkIsCdnEnable reads them.
     */
    private List<String> bucketNames = new ArrayList<>();

    public BOSFileUtil() {
        File bos = new File(BaseInfo.getRealPath() + "/WEB-INF/config/bos.xml");
        Document document = null;
        try {
            document = Jsoup.parse(bos, "UTF-8");
            String endpoint = document.select("endpoint").text();
            String accessKeyId = document.select("accessKeyId").text();
            String secretAccessKey = document.select("secretAccessKey").text();

            if (StringUtil.isNotEmpty(accessKeyId)) {
                config.setCredentials(new DefaultBceCredentials(accessKeyId, secretAccessKey));
                config.setEndpoint(endpoint);
                bosClient = new BosClient(config);
            }

            baseUrl = document.select("baseurl").text();
        } catch (IOException e) {
            log.error(e);
        }

        // If the file could not be read, document is null, but bosClient is then null too, so this
        // block is skipped. With no access key no rules are loaded either, so every path later
        // resolves to a null bucket.
        if (bosClient != null) {
            Elements elements = document.select("bucket");
            for (Iterator iterator = elements.iterator(); iterator.hasNext(); ) {
                Element element = (Element) iterator.next();
                String name = element.attr("name");
                bucketNames.add(StringUtil.getString(name));
                Elements selects = element.select("rule");
                for (Iterator it = selects.iterator(); it.hasNext(); ) {
                    Element select = (Element) it.next();
                    // The rule text is a regular expression tested against the path with find, so
                    // it matches anywhere in the path unless it is anchored.
                    bucketRules.put(select.text(), name);
                }
            }
        }
    }

    public static BOSFileUtil getInstance() {
        // Returns the Spring bean rather than a new instance, so bos.xml is read when the bean is
        // created, not on each call.
        return SpringUtil.getBean("BOSFileUtil", BOSFileUtil.class);
    }

    @Override
    public void test() {
        System.out.println(exists("web1/info/b.png"));
    }

    /**
     * Returns the bucket of the first rule, in configuration order, whose pattern is found in the
     * path, or null if none matches. For example, a rule ^web1/ maps web1/info/b.png to its bucket
     * even if a later rule would also match. Patterns are compiled again on every call.
     */
    private String getBucketName(String baseDir) {
        Set<Map.Entry<String, String>> entrySet = bucketRules.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            Pattern compile = Pattern.compile(entry.getKey());
            Matcher matcher = compile.matcher(baseDir);
            boolean find = matcher.find();
            if (find) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public boolean copyFile(String sourceFile, String targetFile) {
        boolean result = true;
        try {
            // An empty object is written first when the target is absent, and the copy then
            // replaces it. Source and target buckets are resolved separately, so a copy can cross
            // buckets.
            if (!exists(targetFile)) {
                createFile(targetFile);
            }
            bosClient.copyObject(getBucketName(sourceFile), sourceFile, getBucketName(targetFile), targetFile);
        } catch (Exception e) {
            log.error(e);
            result = false;
        }
        return result;
    }

    public void createFile(String targetFile) {
        // Writes a zero-length object at the path; failures are only logged.
        byte[] bytes = new byte[]{};
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        try {
            writeInputStreamToFile(targetFile, byteArrayInputStream);
        } catch (Exception e) {
            log.error(e);
        } finally {
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
    }

    @Override
    public boolean copyFile(String sourceFile, File destFile) {
        boolean result = true;
        try {
            // Downloads the object into the local file. down does nothing when the source is
            // absent, so that case still returns true.
            down(sourceFile, destFile);
        } catch (Exception e) {
            log.error(e);
            result = false;
        }
        return result;
    }

    @Override
    public boolean moveFile(String sourceFile, String targetFile) {
        // The source is deleted only after a successful copy, and the result then reflects the
        // delete.
        boolean result = copyFile(sourceFile, targetFile);
        if (result) {
            result = deleteFile(sourceFile);
        }
        return result;
    }

    @Override
    public boolean moveFile(File sourceFile, String targetFile) {
        // The local file is deleted only after the upload succeeded.
        boolean result = upload(sourceFile, targetFile);
        if (result) {
            result = sourceFile.delete();
        }
        return result;
    }

    @Override
    public boolean copyDirectory(String sourceDir, String targetDir) {
        return copyOrMoveDirectory(sourceDir, targetDir, false);
    }

    /**
     * Copies every object under sourceDir to the same relative key under targetDir, deleting each
     * source right after its copy when isMove is set. Listing runs in pages of 500 keys, passing
     * each page's next marker, until a response is no longer truncated. The first failed copy
     * returns false at once, leaving objects already copied or moved in place.
     */
    private boolean copyOrMoveDirectory(String sourceDir, String targetDir, boolean isMove) {
        sourceDir = StringUtil.convertPath(sourceDir, true);
        targetDir = StringUtil.convertPath(targetDir, true);
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest(getBucketName(sourceDir));
        listObjectsRequest.setPrefix(sourceDir);
        int maxKeys = 500;
        ListObjectsResponse listing = null;
        String marker = null;
        boolean result = true;
        do {
            listObjectsRequest.withMarker(marker).withMaxKeys(maxKeys);
            listing = bosClient.listObjects(listObjectsRequest);
            for (BosObjectSummary file : listing.getContents()) {
                String name = file.getKey();
                // Skips the zero-length directory placeholder whose key is the prefix itself.
                if (name.equals(sourceDir)) {
                    continue;
                }
                // replaceFirst treats sourceDir as a regular expression. For sourceDir a/b/ and
                // key a/b/c/d.png, temp is c/d.png, which is copied to targetDir + c/d.png.
                String temp = name.replaceFirst(sourceDir, "");

                result = copyFile(name, targetDir + temp);

                if (!result) {
                    return result;
                }
                if (isMove) {
                    // The result of the delete does not affect the returned value.
                    deleteFile(name);
                }
            }
            marker = listing.getNextMarker();
        } while (listing.isTruncated());

        return result;
    }

    @Override
    public boolean copyDirectoryToDirectory(String sourceDir, String targetDir) {
        return copyOrMoveDirectoryToDirectory(sourceDir, targetDir, false);
    }

    /**
     * Nests the source directory itself inside targetDir, and pages through 1000-key listings
     * until a response carries no next marker. The placeholder object at sourceDir is not skipped,
     * so it is copied too.
     */
    private boolean copyOrMoveDirectoryToDirectory(String sourceDir, String targetDir, boolean isMove) {
        sourceDir = StringUtil.convertPath(sourceDir, true);

        targetDir = StringUtil.convertPath(targetDir, true);
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest(getBucketName(sourceDir));
        listObjectsRequest.setPrefix(sourceDir);
        int maxKeys = 1000;
        listObjectsRequest.setMaxKeys(maxKeys);
        ListObjectsResponse listing = null;
        boolean result = true;
        do {
            listing = bosClient.listObjects(listObjectsRequest);
            // 遍历所有Object
            for (BosObjectSummary file : listing.getContents()) {
                String name = file.getKey();
                // Unlike copyOrMoveDirectory, the key from the source directory name on is
                // appended, so the source directory itself is nested under targetDir.
                result = copyFile(name, targetDir + name.substring(sourceDir.lastIndexOf("/", sourceDir.length() - 2) + 1));

                // For sourceDir a/b/, searching for the slash before the final one finds index 1,
                // so key a/b/c.png is copied to targetDir + b/c.png. The first failed copy ends
                // the walk with false.
                if (!result) {
                    return result;
                }
                if (isMove) {
                    deleteFile(name);
                }
            }
            listObjectsRequest.setMarker(listing.getNextMarker());
        } while (listing.getNextMarker() != null);

        return result;
    }

    @Override
    public boolean deleteFile(String baseDir) {
        boolean result = true;
        try {
            // Any exception from the delete is logged and turned into false.
            bosClient.deleteObject(getBucketName(baseDir), baseDir);
        } catch (Exception e) {
            log.error(e);
            result = false;
        }
        return result;
    }

    @Override
    public boolean writeStringToFile(String baseDir, String content) {
        return writeStringToFile(baseDir, content, null);
    }

    @Override
    public boolean writeStringToFile(String baseDir, String content, String encoding) {
        // A null or blank encoding falls back to utf-8. If the encoding is unsupported the stream
        // stays null, and writeInputStreamToFile then returns false without writing.
        if (encoding == null || encoding.trim().length() == 0) {
            encoding = "utf-8";
        }
        ByteArrayInputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(content.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            log.error(e);
        }
        return writeInputStreamToFile(baseDir, inputStream);
    }

    @Override
    public String readFileToString(String baseDir) {
        return readFileToString(baseDir, null);
    }

    @Override
    public String readFileToString(String baseDir, String encoding) {
        // Content is decoded as UTF-8 unless an encoding is given. A missing object yields an
        // empty string, and a decoding error is logged and also leaves the empty string.
        if (StringUtil.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        InputStream inputStream = readFileToInputSteam(baseDir);
        String str = "";
        try {
            if (inputStream != null) {
                str = IOUtils.toString(inputStream, encoding);
            }
        } catch (IOException e) {
            log.error(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
        return str;
    }

    @Override
    public byte[] readFileToByteArray(String baseDir) {

        // Returns null when the object is absent or reading fails.
        InputStream inputStream = readFileToInputSteam(baseDir);
        byte[] bytes = null;
        try {
            if (inputStream != null) {
                bytes = IOUtils.toByteArray(inputStream);
            }
        } catch (IOException e) {
            log.error(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
        return bytes;
    }

    @Override
    public void writeByteArrayToFile(String baseDir, byte[] bytes) {
        // The write's success flag is discarded, so failures are only logged.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        writeInputStreamToFile(baseDir, inputStream);
    }

    @Override
    public void createDir(String baseDir) {
        // Creates the zero-length object that makes the directory appear as a common prefix in
        // getDirectoryNames, and so in exists.
        baseDir = StringUtil.convertPath(baseDir, true);
        byte[] bytes = new byte[]{};
        writeInputStreamToFile(baseDir, new ByteArrayInputStream(bytes));
    }

    @Override
    public boolean exists(String baseDir) {
        // Returns false for any path that no rule maps to a bucket.
        boolean result = false;
        String bucketName = getBucketName(baseDir);
        if (bucketName != null) {
            // A trailing slash means a directory. For web1/info/, the parent web1/ is listed and
            // its subdirectory names are searched for info. Any other path is probed with a
            // metadata request, and any exception counts as absent.
            if (baseDir.endsWith("/")) {
                String tempBaseDir = baseDir.substring(0, baseDir.length() - 1);
                int index = tempBaseDir.lastIndexOf("/");
                String parentBaseDir = tempBaseDir.substring(0, index + 1);
                String curDir = tempBaseDir.substring(index + 1);
                result = getDirectoryNames(parentBaseDir).contains(curDir);
            } else {
                try {
                    bosClient.getObjectMetadata(bucketName, baseDir);
                    result = true;
                } catch (Exception e) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public boolean writeInputStreamToFile(String baseDir, InputStream inputStream) {
        boolean result = true;
        ObjectMetadata objectMetadata = new ObjectMetadata();
        try {
            if (inputStream != null) {
                objectMetadata.setContentLength(inputStream.available());
                // The extension keeps its dot, so a/b.png looks up .png. With no dot or no known
                // type, no content type is set.
                int index = baseDir.lastIndexOf('.');
                if (index > -1) {
                    String extension = baseDir.substring(index, baseDir.length());
                    String mimeType = mime.findType(extension);
                    if (mimeType != null) {
                        objectMetadata.setContentType(mimeType);
                    }
                }
                if (inputStream != null) {
                    bosClient.putObject(getBucketName(baseDir), baseDir, inputStream, objectMetadata);
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            log.error(e);
            result = false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
        return result;
    }

    @Override
    public boolean writeMultipartFileToFile(String baseDir, MultipartFile multipartFile) {
        boolean result = true;
        InputStream inputStream = null;
        try {
            // A null or empty upload writes nothing and returns true.
            if (multipartFile != null && !multipartFile.isEmpty()) {
                MultipartFileInfo multipartFileInfo = MultipartFileInfo.getInstance(multipartFile);
                String fileType = multipartFileInfo.getFileType();
                // Uploads whose type is in FileConstant.STOPTYPE are dropped without writing and
                // return true, the same value as a stored file.
                if (ArrayUtils.contains(FileConstant.STOPTYPE, fileType)) {
                    return result;
                }
                inputStream = multipartFile.getInputStream();
                // The result of the write is returned; a failed write marks failure.
                result = writeInputStreamToFile(baseDir, inputStream);
            }
        } catch (Exception e) {
            log.error("writeMultipartFileToFile error", e);
            result = false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
        return result;
    }

    @Override
    public FileResource getFileResource(String baseDir, String fileName) {
        // Builds a download response for the current request. The user agent decides how the
        // attachment name is encoded, and the whole object is loaded into memory.
        HttpServletRequest request = SpringUtil.getRequest();
        String userAgent = request.getHeader("user-agent");
        if (StringUtil.isNotEmpty(userAgent)) {
            userAgent = userAgent.toLowerCase();
        }
        boolean isMSIE = false;
        // Any FileConstant.ieFeatures substring in the lowercased agent selects URL encoding of
        // the name.
        for (String feature : FileConstant.ieFeatures) {
            if (StringUtil.contains(userAgent, feature)) {
                isMSIE = true;
                break;
            }
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(
                new MediaType("application", "octet-stream"));
        try {
            if (isMSIE) {
                fileName = URLEncoder.encode(fileName, "UTF-8");
            } else {
                // Other agents get the UTF-8 bytes of the name reread as ISO-8859-1, so each byte
                // passes into the header unchanged.
                fileName = new String(
                        fileName.getBytes("UTF-8"), "iso-8859-1");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        headers.setContentDispositionFormData("attachment", fileName);
        // A missing object leaves bytes null, and the resource is still returned with status OK.
        byte[] bytes = readFileToByteArray(baseDir);
        FileResource resource = new FileResource(bytes, headers, HttpStatus.OK);
        return resource;
    }

    @Override
    public long getDirectorySize(String baseDir) {
        // Sums the content length of every object under the prefix, sending one metadata request
        // per object in addition to the 1000-key listing pages.
        baseDir = StringUtil.convertPath(baseDir, true);
        String bucketName = getBucketName(baseDir);
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucketName);
        listObjectsRequest.setPrefix(baseDir);
        int maxKeys = 1000;
        listObjectsRequest.setMaxKeys(maxKeys);

        ListObjectsResponse listing = null;
        long sumSize = 0;
        do {
            listing = bosClient.listObjects(listObjectsRequest);
            // 遍历所有Object
            for (BosObjectSummary file : listing.getContents()) {
                String name = file.getKey();
                long temp = bosClient.getObjectMetadata(bucketName, name).getContentLength();
                sumSize = sumSize + temp;
            }
            listObjectsRequest.setMarker(listing.getNextMarker());
        } while (listing.getNextMarker() != null);

        return sumSize;
    }

    @Override
    public boolean deleteDirectory(String baseDir) {
        // Deletes every object under the prefix, the placeholder included, page by page. It
        // returns true unconditionally, and any client exception propagates to the caller.
        baseDir = StringUtil.convertPath(baseDir, true);
        String bucketName = getBucketName(baseDir);
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucketName);
        listObjectsRequest.setPrefix(baseDir);
        int maxKeys = 1000;
        listObjectsRequest.setMaxKeys(maxKeys);
        ListObjectsResponse listing = null;
        do {
            listing = bosClient.listObjects(listObjectsRequest);
            for (BosObjectSummary file : listing.getContents()) {
                String name = file.getKey();
                bosClient.deleteObject(bucketName, name);
            }
            listObjectsRequest.setMarker(listing.getNextMarker());
        } while (listing.getNextMarker() != null);
        return true;
    }

    @Override
    public long getFileSize(String baseDir) {
        long length = 0;
        // There is no existence check here. exists treats an exception from this same call as
        // absence, so a missing object surfaces here as an exception.
        length = bosClient.getObjectMetadata(getBucketName(baseDir), baseDir).getContentLength();
        return length;
    }

    @Override
    public InputStream readFileToInputSteam(String baseDir) {
        InputStream inputStream = null;
        // Returns null for an absent object. Otherwise the caller owns the stream and must close
        // it, as the read helpers above do.
        if (exists(baseDir)) {
            inputStream = bosClient.getObject(getBucketName(baseDir), baseDir).getObjectContent();
        }
        return inputStream;
    }

    @Override
    public boolean upload(File sourceFile, String targetFile) {
        boolean result = false;
        try {
            // A missing local file yields false; the opened stream is closed by
            // writeInputStreamToFile.
            result = writeInputStreamToFile(targetFile, new FileInputStream(sourceFile));
        } catch (FileNotFoundException e) {
            log.error(e);
        }
        return result;
    }

    public void uploadDirectory(String sourceDir, String destDir) {
        // Uploads only the files directly inside sourceDir, without recursion, to destDir plus
        // each file name. The result of each upload is ignored.
        sourceDir = StringUtil.convertPath(sourceDir, true);
        destDir = StringUtil.convertPath(destDir, true);
        Iterator<File> it = FileUtils.iterateFiles(new File(sourceDir), null, false);
        while (it.hasNext()) {
            File file = it.next();
            if (file.isDirectory()) {
                continue;
            }
            upload(file, destDir + file.getName());
        }
    }

    @Override
    public void down(String sourceFile, File destFile) {
        // Does nothing if the object is absent, so the local file is not created in that case.
        if (exists(sourceFile)) {
            GetObjectRequest getObjectRequest = new GetObjectRequest(getBucketName(sourceFile), sourceFile);
            bosClient.getObject(getObjectRequest, destFile);
        }
    }

    @Override
    public void downDir(String fileFolder, String destPath) {
        List<String> names = getFileNames(fileFolder);
        List<String> dirNames = getDirectoryNames(fileFolder);
        String sourceFile = "";
        String destFile = "";
        if (names != null) {
            for (String fileName : names) {
                sourceFile = fileFolder + fileName;
                destFile = destPath + fileName;
                down(sourceFile, new File(destFile));
            }
        }
        if (dirNames != null) {
            for (String dirName : dirNames) {
                downDir(fileFolder + dirName + "/", destPath + dirName + "/");
            }
        }
    }

    @Override
    public String getAbsolutePath(String realPath) {
        // Object keys have no local location, so the path is returned unchanged.
        return realPath;
    }

    @Override
    public boolean moveDirectory(String sourceDir, String targetDir) {
        return copyOrMoveDirectory(sourceDir, targetDir, true);
    }

    @Override
    public boolean moveDirectoryToDirectory(String sourceDir, String targetDir) {
        return copyOrMoveDirectoryToDirectory(sourceDir, targetDir, true);
    }

    @Override
    public List<String> getFileNames(String baseDir) {

        // The slash delimiter limits results to direct children, and deeper keys come back as
        // common prefixes that are ignored here. For web1/info/, the key web1/info/b.png yields
        // b.png, and the placeholder key equal to the prefix is skipped.
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest(getBucketName(baseDir));
        listObjectsRequest.setPrefix(baseDir);
        listObjectsRequest.setDelimiter("/");

        int maxKeys = 1000;
        listObjectsRequest.setMaxKeys(maxKeys);
        ListObjectsResponse listing = null;
        List<String> files = new ArrayList<>();
        do {
            listing = bosClient.listObjects(listObjectsRequest);
            // 遍历所有Object
            for (BosObjectSummary file : listing.getContents()) {
                String objectName = file.getKey();
                if (objectName.equals(baseDir)) {
                    continue;
                }
                files.add(objectName.substring(objectName.lastIndexOf("/") + 1));
            }
            listObjectsRequest.setMarker(listing.getNextMarker());
        } while (listing.getNextMarker() != null);

        return files;
    }

    @Override
    public String getURL(String realPath) {
        // No separator is added, so baseUrl from bos.xml and realPath must supply the slash
        // between them.
        return baseUrl + realPath;
    }

    @Override
    public Class<?> getImplClazz() {
        return this.getClass();
    }

    @Override
    public List<String> getDirectoryNames(String baseDir) {
        // Sends one listing request with no marker loop, so only the first page of up to 1000
        // entries is read. Each common prefix, such as web1/info/, is reduced to info.
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest(getBucketName(baseDir));
        listObjectsRequest.setPrefix(baseDir);
        listObjectsRequest.setDelimiter("/");
        int maxKeys = 1000;
        listObjectsRequest.setMaxKeys(maxKeys);
        ListObjectsResponse listing = bosClient.listObjects(listObjectsRequest);
        List<String> directorys = new ArrayList<>();
        for (String str : listing.getCommonPrefixes()) {
            String tempStr = str.substring(0, str.length() - 1);
            directorys.add(tempStr.substring(tempStr.lastIndexOf("/") + 1));
        }
        return directorys;
    }

    /**
     * Returns true when any configured bucket has a CDN domain named bucket + .cdn.bcebos.com in
     * BOSCDNFileUtil's list; for a bucket named files that is files.cdn.bcebos.com. The list stays
     * empty until a BOSCDNFileUtil has been constructed.
     */
    public boolean checkIsCdnEnable(){
        boolean flag = false;
        List<String> list = BOSCDNFileUtil.getDomainsList();

        if (bucketNames != null && list != null) {
            for(String bucketName : bucketNames){
                if(StringUtil.isNotEmpty(bucketName)&&list.contains(bucketName+".cdn.bcebos.com")){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
