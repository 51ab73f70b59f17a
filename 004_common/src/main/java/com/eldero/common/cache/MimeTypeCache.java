/*
 * Loads a file-extension to MIME-type table from WEB-INF/config/media_type.xml under the
 * application's real path into a named cache when the class loads, and serves lookups from that
 * cache. If the file is missing or empty, the cache stays empty. Calling loadMimeType again clears
 * the cache and reloads it.
 */
package com.eldero.common.cache;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.cache.CacheHandle;
import com.eldero.common.util.json.Type;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class MimeTypeCache {
    static {
        loadMimeType();
    }

    /**
     * 将mime-type加载到缓存中
     */
    public static void loadMimeType() {
        CacheHandle.createCache("_complat_mime_type", 0, false, true, 0, 0);
        // Clears earlier entries so that a reload drops mappings that are no longer in the file.
        CacheHandle.getInstance("_complat_mime_type").removeAll();

        File file = new File(BaseInfo.getRealPath() + "/WEB-INF/config/media_type.xml");

        if (file.exists()) {
            String content = FileUtil.readFileToString(file);
            if (StringUtil.isNotEmpty(content)) {
                Document doc = Jsoup.parse(content, "", Parser.xmlParser());
                // Each mime-mapping element under mime-mappings supplies an extension text as the
                // key and a mime-type text as the value.
                Elements mimes = doc.select("mime-mappings>mime-mapping");
                for (Element mime : mimes) {
                    String ext = mime.select("extension").text();
                    String type = mime.select("mime-type").text();
                    CacheHandle.getInstance("_complat_mime_type").addValue(ext, type);
                }
            }
        }
    }

    /**
     * 返回文件后缀对应的mime-type
     * @param ext ：后缀名
     * @return mime-type
     */

    public static String getMimeType(String ext) {
        // The anonymous Type subclass carries the String type argument for the cache's typed
        // lookup.
        return CacheHandle.getInstance("_complat_mime_type").getValue(ext, new Type<String>() {
        });
    }
}
