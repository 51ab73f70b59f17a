/*
 * Wraps an Apache Commons Configuration PropertiesConfiguration that reads and writes UTF-8
 * properties text and can load a file when it is built. Construction normalises the path, reads
 * the whole file into a string, and passes it through load(String) to load(InputStream); a missing
 * file or a parse error is logged rather than thrown, which leaves the configuration empty. Typed
 * getters delegate to the configuration, and most of them return zero, an empty string or a caller
 * default for absent keys. save() writes back to the constructor path, and getContent() renders
 * the same text in memory.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 属性工具类
 */
public class Properties {
    private static Log log = LogFactory.getInstance(Properties.class);
    /**
     * Holds every key; all getters and mutators delegate here.
     */
    private PropertiesConfiguration configuration;
    /**
     * Normalised path that is shared by loadFile() and the no-argument save().
     */
    private String path = null;

    public Properties() {
        this(null, false);
    }

    public Properties(boolean e) {
        this(null, e);
    }

    public Properties(String path) {
        this(path, false);
    }

    public Properties(String path, boolean append) {
        configuration = new PropertiesConfiguration();
        // 按UTF-8读写；值中的逗号不拆分（集群地址等列表由调用方自行拆分）
        configuration.setEncoding("UTF-8");
        configuration.setDelimiterParsingDisabled(true);
        // The path is normalised before loadFile() reads it, and loading exceptions are logged at
        // error level, so a failed load still leaves a usable empty object.
        this.path = StringUtil.convertPath(path, false);
        try {
            loadFile();
        } catch (Exception e) {
            log.error("PropertiesUtil(String)", e);
        }
    }

    private void loadFile() throws Exception {
        String str = null;
        // Only an existing file at a non-empty path is read; otherwise str stays null and
        // load(String) does nothing.
        if (StringUtil.isNotEmpty(path) && StringUtil.isEmpty(str)) {
            File propertiesFile = new File(path);
            if (propertiesFile.exists()) {
                // The whole file is read into one string, then turned back into a UTF-8 stream in
                // load(String).
                str = FileUtils.readFileToString(propertiesFile, "utf-8");
            }
        }
        load(str);
    }

    /**
     * Null or empty text is ignored; otherwise its keys are merged into the current configuration.
     */
    public void load(String str) {
        if (StringUtil.isNotEmpty(str)) {
            try {
                load(IOUtils.toInputStream(str, "utf-8"));
            } catch (Exception e) {
                log.debug("load error", e);
            }
        }

    }

    /**
     * Load errors are logged only at debug level, so malformed input fails quietly.
     */
    public void load(InputStream inputStream) {
        if (inputStream != null) {
            try {
                configuration.load(inputStream);
            } catch (Exception e) {
                log.debug("load error", e);
            }
        }

    }

    /**
     * Appends: if the key already exists the value becomes a list, whereas setProperty replaces
     * it.
     */
    public void addProperty(String key, Object obj) {
        configuration.addProperty(key, obj);
    }

    public void removeProperty(String key) {
        configuration.clearProperty(key);
    }

    /**
     * Saves to the same file the constructor loaded from; failures are logged, not thrown.
     */
    public void save() {
        save(new File(path));
    }

    /**
     * Serialises the configuration in properties format into a string; returns null if saving
     * fails.
     */
    public String getContent() {
        StringWriter sw = null;
        String str = null;
        try {
            sw = new StringWriter();
            configuration.save(sw);
            sw.flush();
            str = sw.toString();
        } catch (Exception e) {
            log.debug("getContent error", e);
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (Exception ex) {
                }
            }
        }
        return str;
    }

    public void save(File file) {
        try {
            configuration.save(file);
        } catch (ConfigurationException e) {
            log.error("saveAsProperties(File)", e);
        }
    }

    public BigDecimal getBigDecimal(String key) {
        return configuration.getBigDecimal(key);
    }

    public BigInteger getBigInteger(String key) {
        return configuration.getBigInteger(key);
    }

    /**
     * Returns null for a missing key instead of a default, so callers can tell absence from false.
     */
    public Boolean getBoolean(String key) {
        Boolean boo = null;
        if (configuration.containsKey(key)) {
            boo = configuration.getBoolean(key);
        }
        return boo;
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return configuration.getBoolean(key, defaultValue);
    }

    public byte getByte(String key) {
        return configuration.getByte(key);
    }

    /**
     * A missing key yields 0.0 through the two-argument overload; the other numeric getters follow
     * the same pattern with zero.
     */
    public double getDouble(String key) {
        return getDouble(key, 0.0D);
    }

    public double getDouble(String key, double defaultValue) {
        return configuration.getDouble(key, defaultValue);
    }

    public float getFloat(String key) {
        return getFloat(key, 0.0F);
    }

    public float getFloat(String key, float defaultValue) {
        return configuration.getFloat(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return configuration.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return configuration.getLong(key, defaultValue);
    }

    public short getShort(String key) {
        return getShort(key, (short) 0);
    }

    public short getShort(String key, short defaultValue) {
        return configuration.getShort(key, defaultValue);
    }

    /**
     * A missing key yields the empty string rather than null.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return configuration.getString(key, defaultValue);
    }

    /**
     * Because delimiter parsing is disabled, a comma-separated value comes back as a single
     * element; only a repeated or re-added key gives several.
     */
    public List<Object> getList(String key) {
        return configuration.getList(key);
    }

    public boolean containsKey(String key) {
        return configuration.containsKey(key);
    }

    public Iterator<String> getKeys() {
        return configuration.getKeys();
    }

    public boolean isEmpty() {
        return configuration.isEmpty();
    }

    public void clear() {
        configuration.clear();
    }

    public void setProperty(String key, Object value) {
        configuration.setProperty(key, value);
    }

    public Iterator<String> getKeys(String prefix) {
        return configuration.getKeys(prefix);
    }
}
