/*
 * Reads, writes and watches named configuration entries through an injected IConfigurationHandler,
 * first rewriting each name with the active Spring profile in resolveName. init copies the
 * application name and active profile from the Spring environment. The name becomes the default
 * group for every overload without a group argument, and the profile becomes the name suffix.
 * getContent asks the handler first and falls back to classpath resources, and getProperties
 * parses that text. Until init has run, group and profile are null, so names pass unchanged and
 * the default group is null.
 */
package com.eldero.common;

import com.eldero.boot.autoconfiguration.PlatformProperties;
import com.eldero.common.configuration.IConfigurationHandler;
import com.eldero.common.configuration.Listener;
import com.eldero.common.util.ClassPathUtil;
import com.eldero.common.util.Properties;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component("ConfigManager")
@DependsOn("SpringUtil")
public class ConfigManager {
    private static Log log = LogFactory.getInstance(ConfigManager.class);

    /**
     * Optional injection: when no handler bean exists, the context still starts and this field
     * stays null.
     */
    @Autowired(required = false)
    private IConfigurationHandler configurationHandler;

    @Autowired
    private PlatformProperties platformProperties;

    /**
     * Default group for the overloads without a group argument; init sets it from
     * spring.application.name.
     */
    private String group = null;
    /**
     * Active profile used as the name suffix; a null or empty value leaves names unchanged.
     */
    private String profile = null;


    public static ConfigManager getInstance() {
        return SpringUtil.getBean(ConfigManager.class);
    }
    @PostConstruct
    public void init(){
        group = SpringUtil.getEnvProperty("spring.application.name");
        profile = SpringUtil.getEnvProperty("spring.profiles.active");
        System.out.println("ConfigManager init");
    }

    /**
     * 根据当前profile生成配置名称，例如 a.properties -> a-dev.properties
     */
    private String resolveName(String name){
        // Names in the comma-separated ignore setting are returned as given; whitespace is removed
        // before splitting, so "a.properties, b.yml" matches "b.yml" exactly.
        if(StringUtil.isNotEmpty(platformProperties.getIgnoreProfileConfigs())
                && StringUtil.toStringList(StringUtil.removeWhitespace(platformProperties.getIgnoreProfileConfigs()),",").contains(name)){
            return name;
        }
        if(StringUtil.isNotEmpty(name) && StringUtil.isNotEmpty(profile)){
            // The split is at the last dot, so with profile dev "x.y.yml" becomes "x.y-dev.yml",
            // and a name with no dot such as "app" becomes "app-dev".
            if(name.lastIndexOf(".") > -1){
               String prefix = name.substring(0,name.lastIndexOf("."));
               String suffix = name.substring(name.lastIndexOf(".")+1,name.length());
               name = prefix + "-" + profile + "." + suffix;
            }else {
                name = name + "-" + profile;
            }

        }
        return name;
    }


    public boolean removeConfig(String dataId){
        return removeConfig(dataId,group);
    }

    /**
     * Returns false without calling the handler when dataId is empty; a handler exception is
     * logged and also yields false.
     */
    public boolean removeConfig(String dataId,String group){
        boolean result = false;
        if(StringUtil.isNotEmpty(dataId)){
            try {
                dataId = resolveName(dataId);
                result = configurationHandler.remove(dataId,group);
            }catch (Exception e){
                log.error("removeConfig error",e);
            }
        }
        return result;
    }


    public String getContent(String dataId,String group){
        String result = null;
        // Only the resolved name is sent to the handler; the unresolved name is tried only on the
        // classpath.
        String resolvedId = resolveName(dataId);
        String content = configurationHandler.get(resolvedId, group);
        // With profile dev and dataId "a.properties", the lookup order is handler
        // "a-dev.properties", then classpath "a-dev.properties", then classpath "a.properties".
        // The third step is skipped when resolution changed nothing. The result is whatever the
        // last lookup returned, which may be empty.
        if(StringUtil.isEmpty(content)){
            log.warn("load config file[" + resolvedId + "] group[" + group + "] from " + configurationHandler.getClass().getSimpleName()
                    + " failed,start load from resources...");
            content = ClassPathUtil.getContentPossibleAsString(resolvedId);
            if(StringUtil.isEmpty(content) && !StringUtil.equals(resolvedId,dataId)){
                content = ClassPathUtil.getContentPossibleAsString(dataId);
                log.debug("getContent from local:" + resolvedId + " isEmpty try local:" + dataId);
            }
            result = content;
            log.debug("getContent from local:" + result);
        }else {
            result = content;
            log.info("load config file[" + resolvedId + "] group[" + group + "] from nacos success");
        }

        return result;
    }

    public boolean setContent(String dataId,String content){
        return setContent(dataId,group,content);
    }

    /**
     * Same guard as removeConfig: an empty dataId or a handler exception gives false.
     */
    public boolean setContent(String dataId,String group,String content){
        boolean result = false;
        if(StringUtil.isNotEmpty(dataId)) {
            try {
                dataId = resolveName(dataId);
                result = configurationHandler.set(dataId, group, content);
            } catch (Exception e) {
                log.error("setContent error", e);
            }
        }
        return result;
    }

    public String getContent(String dataId){
        return getContent(dataId,group);
    }

    public Properties getProperties(String dataId){
        return getProperties(dataId,group);
    }

    public Properties getProperties(String dataId,String group){
        // The extension test ignores case, so "db" becomes "db.properties" and "DB.PROPERTIES" is
        // kept; getContent then adds the profile through resolveName.
        if(StringUtil.isNotEmpty(dataId) && !dataId.toLowerCase().endsWith(".properties")){
            dataId = dataId + ".properties";
        }
        // With no content the caller still receives an empty Properties object rather than null.
        Properties properties = new Properties();
        String content = getContent(dataId, group);
        if(StringUtil.isNotEmpty(content)){
            properties.load(content);
        }
        return properties;
    }

    public void addListener(String dataId, Listener listener){
        addListener(dataId,group,listener);
    }


    public void addListener(String dataId, String group, Listener listener){
        // An empty dataId or a null listener is ignored silently; handler exceptions are logged,
        // not thrown.
        if(StringUtil.isNotEmpty(dataId) && listener != null){
            try {
                dataId = resolveName(dataId);
                configurationHandler.addListener(dataId,group,listener);
            }catch (Exception e){
                log.error("addListener error",e);
            }
        }
    }

    public void removeListener(String dataId, Listener listener){
        removeListener(dataId,group,listener);
    }

    public void removeListener(String dataId, String group, Listener listener){
        // Unlike addListener, this has no listener null check and no try block, so handler
        // exceptions reach the caller.
        if(StringUtil.isNotEmpty(dataId)){
            dataId = resolveName(dataId);
            configurationHandler.removeListener(dataId,group,listener);
        }
    }

    public PlatformProperties getPlatformProperties() {
        return platformProperties;
    }

    /**
     * The key-level methods resolve the name and return the handler's answer directly, with no
     * empty-name guard or exception handling.
     */
    public boolean removeKey(String key,String dataId, String group){
        dataId = resolveName(dataId);
        return configurationHandler.removeKey(key,dataId,group);
    }

    public boolean removeKeys(List<String> keys,String dataId,String group){
        dataId = resolveName(dataId);
        return configurationHandler.removeKeys(keys,dataId,group);
    }

    public boolean addKey(String key,Object value,String dataId,String group){
        dataId = resolveName(dataId);
        return configurationHandler.addKey(key,value,dataId,group);
    }

    public boolean addKeys(Map<String,Object> kv,String dataId,String group){
        dataId = resolveName(dataId);
        return configurationHandler.addKeys(kv,dataId,group);
    }

    public boolean modifyKey(String key,Object value,String dataId,String group){
        dataId = resolveName(dataId);
        return configurationHandler.modifyKey(key,value,dataId,group);
    }

    public boolean modifyKeys(Map<String,Object> kv,String dataId,String group){
        dataId = resolveName(dataId);
        return configurationHandler.modifyKeys(kv,dataId,group);
    }




}
