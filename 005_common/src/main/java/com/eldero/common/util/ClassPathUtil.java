/*
 * Finds a resource by name and returns it as a stream, a string or a File, looking either on the
 * classpath from its root or under the base directory given by BaseInfo.getRealPath. The two
 * "possible" methods chain the other lookups and stop at the first one that succeeds. The order
 * is: the name as a plain filesystem path, then the base directory with the full name, then the
 * base directory with only the last path segment, then the classpath with the full name, then the
 * classpath with only the last segment. Failures are logged and end in null rather than an
 * exception. A caller that receives a stream owns it and must close it.
 */
package com.eldero.common.util;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 类路径工具类
 *
 */
public class ClassPathUtil {

    /**
     * One logger shared by all the static methods; the class holds no other state.
     */
    private static Log log = LogFactory.getInstance(ClassPathUtil.class);

    /**
     * 不以/开头时会补上/  均从类路径根下查找
     */
    public static InputStream getContentAsStream(String name) {
        name = StringUtil.convertPath(name, false);
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        InputStream inputStream = null;
        // Class.getResourceAsStream resolves a name without a leading slash relative to this
        // class's package, so the slash makes the lookup start at the classpath root; for example
        // "conf/a.xml" becomes "/conf/a.xml".
        if (!name.startsWith("/")) {
            name = new StringBuilder(17).append("/").append(name).toString();

        }
        try {
            // A resource that is missing gives null here rather than an exception, so callers test
            // for null to mean "not found".
            inputStream = ClassPathUtil.class.getResourceAsStream(name);
        } catch (Exception e) {
            log.error("getResourceAsStreaam error", e);
        }
        return inputStream;
    }

    /**
     * 不以/开头时会补上/  均从类路径根下查找  内容作为string返回
     */
    public static String getContentAsString(String name) {
        name = StringUtil.convertPath(name, false);
        String content = null;
        InputStream inputStream = null;
        if (StringUtil.isEmpty(name)) {
            return content;
        }
        // The slash is already added here, so the same check inside getContentAsStream sees it and
        // leaves the name unchanged.
        if (!name.startsWith("/")) {
            name = new StringBuilder(17).append("/").append(name).toString();
        }

        inputStream = getContentAsStream(name);

        if (inputStream != null) {
            try {
                // Reads the whole resource as UTF-8; if reading fails, content stays null and the
                // caller sees the same result as a missing resource.
                content = IOUtils.toString(inputStream, "UTF-8");

            } catch (IOException e) {
                log.error("acquire content error", e);
            } finally {
                // This method opened the stream itself, so it closes it on every path, including
                // after a failed read.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error("getResourceAsStringClose error", e);

                }
            }
        }
        return content;
    }

    /**
     * 获得文件名称
     */
    private static String getFileName(String path) {
        // Keeps only the last segment after splitting on "/"; for example "conf/app/a.xml" gives
        // "a.xml", which the fallback lookups then search for on its own.
        String[] pathArray = StringUtil.convertPath(path, false).split("/");
        return pathArray[pathArray.length - 1];
    }

    /**
     * 从用户的路径对应得找指定得文件内容  作为string返回
     */
    public static String getContentFromUserDirAsString(String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        String content = null;
        path = StringUtil.getString(path);

        if (!path.startsWith("/")) {
            path = new StringBuilder(17).append("/").append(path).toString();

        }
        String basePath = BaseInfo.getRealPath();
        // The path is joined directly to the base path; for example a base of "/srv/app" with
        // "conf/a.xml" gives "/srv/app/conf/a.xml".
        String finalPath = new StringBuilder(32).append(basePath).append(path).toString();
        File info = new File(finalPath);
        // A missing file returns null without logging; only read errors are logged, and only with
        // the exception message.
        if (info.exists()) {
            try {
                content = FileUtils.readFileToString(info, "utf-8");
            } catch (Exception e) {
                log.error(new StringBuilder(51).append("getContentFromUserDirAsString error").append(e.getMessage()).toString());
            }
        }
        return content;
    }

    /**
     * 获得用户目录的File对象
     */
    public static File getContentFromUserDirAsFile(String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        File file = null;
        path = StringUtil.getString(path);

        if (!path.startsWith("/")) {
            path = new StringBuilder(17).append("/").append(path).toString();

        }

        String basePath = BaseInfo.getRealPath();
        String finalPath = new StringBuilder(32).append(basePath).append(path).toString();
        File info = new File(finalPath);
        // File.exists is also true for directories, so a directory path is returned as a File as
        // well.
        if (info.exists()) {
            file = info;
        }
        return file;
    }

    /**
     * 用户得路径对应得找指定得文件内容 作为inputStream返回
     */
    public static InputStream getContentFromUserDirAsStream(String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        FileInputStream inputStream = null;
        path = StringUtil.getString(path);

        if (!path.startsWith("/")) {
            path = new StringBuilder(17).append("/").append(path).toString();

        }
        String basePath = BaseInfo.getRealPath();
        String finalPath = new StringBuilder(32).append(basePath).append(path).toString();
        File info = new File(finalPath);
        if (info.exists()) {
            try {
                // The stream stays open, and the caller is responsible for closing it.
                inputStream = FileUtils.openInputStream(info);
            } catch (Exception e) {
                log.error("getContentFromUserDirAsStream error");
            }
        }
        return inputStream;
    }

    /**
     * 无论是classpath还是 用户目录都尝试找到,  同时尝试使用name和字符串名字搜索
     */
    public static InputStream getContentPossibleAsStream(String name) {
        name = StringUtil.convertPath(name, false);
        InputStream inputStream = null;

        // The name is tried first as an ordinary path, resolved against the working directory when
        // it is relative; isFile skips directories so that the fallbacks still run.
        File configFile = new File(name);
        if (configFile.exists() && configFile.isFile()) {
            try {
                inputStream = FileUtils.openInputStream(configFile);
            } catch (Exception e) {
                log.error(new StringBuilder(49).append("getContentPossibleAsStream error:").append(e.getMessage()).toString());
            }
        }
        // Each later lookup runs only while the result is still null, which sets the order of
        // preference; for "config/db.properties" the order is ./config/db.properties,
        // base+/config/db.properties, base+/db.properties, classpath /config/db.properties, then
        // classpath /db.properties.
        if (inputStream == null) {
            inputStream = getContentFromUserDirAsStream(name);
        }

        if (inputStream == null) {
            inputStream = getContentFromUserDirAsStream(getFileName(name));
        }

        if (inputStream == null) {
            inputStream = getContentAsStream(name);
        }
        if (inputStream == null) {
            inputStream = getContentAsStream(getFileName(name));
        }
        return inputStream;
    }

    /**
     * This is the string form of the same fallback chain. The first, direct read has no charset
     * argument, so Commons IO uses the platform default charset, while the base-directory and
     * classpath steps read UTF-8.
     */
    public static String getContentPossibleAsString(String name) {
        name = StringUtil.convertPath(name, false);
        File configFile = new File(name);
        String content = null;
        if (configFile.exists()) {
            try {
                content = FileUtils.readFileToString(configFile);
            } catch (Exception e) {
                log.error(new StringBuilder(48).append("getContentPossibleAsString error").append(e.getMessage()).toString());
            }
        }
        if (content == null) {
            content = getContentFromUserDirAsString(name);
        }

        if (content == null) {
            content = getContentFromUserDirAsString(getFileName(name));
        }

        if (content == null) {
            content = getContentAsString(name);
        }
        if (content == null) {
            return getContentAsString(getFileName(name));
        }
        return content;
    }

}
