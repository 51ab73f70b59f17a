/*
 * Holds service, database and request-security settings as a Spring bean. After injection,
 * afterInit calls init, which reads the context path and service name, publishes the name as the
 * APP_NAME system property, and then calls loadSystemConfig. That method copies the remaining
 * values from PlatformProperties and DbProperties into fields, which the getters then serve. Other
 * code reaches the bean through getInstance. A static ThreadLocal adds a per-thread flag recording
 * whether the current thread's input was XSS-filtered, and hasBeXssFiltered combines it with the
 * global hasXssFilter switch.
 */
package com.eldero.common;

import com.eldero.boot.autoconfiguration.DbProperties;
import com.eldero.boot.autoconfiguration.PlatformProperties;
import com.eldero.common.util.NumberUtil;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.StringUtil;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

@Component("BaseInfo")
@DependsOn({"securityFactory","SpringUtil"})
public class BaseInfo {
    @Autowired
    private PlatformProperties platformProperties;
    @Autowired
    private DbProperties dbProperties;

    /**
     * instance
     * @return BaseInfo
     */
    public static BaseInfo getInstance() {
        // Looks the bean up in the Spring context on every call instead of caching it.
        return SpringUtil.getBean(BaseInfo.class);
    }
    /**
     * 服务名称
     */
    private String serviceName;
    private String domain;
    private String contextPath;
    // Integer codes for database kinds, the same type as dbType. dbType starts at ORACLE until
    // loadSystemConfig sets it from the default data source's dbtype setting.
    public static final int ORACLE = 1;
    public static final int MSSQL = 2;
    public static final int DB2 = 3;
    public static final int SYBASE = 4;
    public static final int MYSQL = 5;
    public static final int KINGBASEES = 6;
    public static final int DMBASE = 7;
    public static final int OCEANBASE = 8;
    public static final int POSTGRESQL = 9;
    public static final int OSCAR = 10;
    public static final int HIGHGO = 11;
    public static final int GBASE = 12;
    public static final int H2 = 13;
    public static final int CH = 14;
    public static final int DORIS = 15;

    private int dbType = ORACLE;
    private boolean reg = true;
    private String appName;
    private String version;
    private String revise;
    private Integer logLevel = 1;
    // Initial primary-key column name, also passed as the fallback to StringUtil.getString in
    // loadSystemConfig.
    private String pkColumnName = "iid";
    private boolean detailErrorLog = false;
    private boolean checkSql = true;
    private boolean hasXssFilter = false;
    private String clusterId = null;
    /**
     * 数据中心
     */
    private int datacenterId = 0;
    /**
     * 机器id
     */
    private int workerId = 0;


    // Runs once after injection; because init is protected, a subclass can override the startup
    // steps.
    @PostConstruct
    public void afterInit(){
        init();
    }


    /**
     * 初始化服务信息并加载系统配置
     */
    protected void init(){
        // The context path and service name are read only here, so a later loadSystemConfig call
        // does not change them. serviceName must be non-null, because System.setProperty rejects a
        // null value.
        this.contextPath = this.platformProperties.getContextPath();
        this.serviceName = this.platformProperties.getSerivceName();
        System.setProperty("APP_NAME", this.serviceName);
        System.out.println("SERVICE_NAME:" + this.serviceName);
        loadSystemConfig();
    }


    /**
     * 从平台配置获取系统配置信息加载到内存中
     */
    public void loadSystemConfig() {
        // Public, so it can be called again to refresh the fields. Each call overwrites dbType,
        // clusterId, datacenterId, workerId, detailErrorLog, pkColumnName, appName and version.
        System.out.println("realPath:" + getRealPath());
        dbType = NumberUtil.getInt(dbProperties.getDefault().getDbtype());
        clusterId = platformProperties.getClusterId();
        // Both ids pass 0 as NumberUtil.getInt's fallback value.
        datacenterId = NumberUtil.getInt(platformProperties.getDatacenterId(), 0);
        workerId = NumberUtil.getInt(platformProperties.getWorkerId(), 0);
        detailErrorLog = this.platformProperties.getErrorDetail();
        System.out.println("detailErrorLog:" + detailErrorLog);
        pkColumnName = StringUtil.getString(this.platformProperties.getPkColumnName(), "iid");

        this.appName = this.platformProperties.getAppName();
        // An empty appName falls back to the service name read in init, so init must run first.
        if (StringUtil.isEmpty(appName)) this.appName = this.serviceName;
        System.out.println("appName:" + this.appName + "\tappVersion:" + this.platformProperties.getAppVersion());

        version = this.platformProperties.getAppVersion();

        // This local variable shadows the field; this.domain is written only when the value passes
        // the checks below.
        String domain = this.platformProperties.getDomain();
        if (StringUtil.isNotEmpty(domain)) {
            domain = domain.trim();
            // 只接受以http开头的域名
            if (domain.toLowerCase().startsWith("http")) {
                // One trailing slash is removed. A value that does not start with http, ignoring
                // case, leaves the field at its earlier value, which is null on the first load.
                if (domain.endsWith("/")) {
                    domain = domain.substring(0, domain.length() - 1);
                }
                this.domain = domain;
            }
        }

    }

    public boolean isPrepared() {
        return true;
    }

    // Returns null when the realPath system property is not set.
    public String getRealPath(){
        return System.getProperty("realPath");
    }

    public String getTempPath() {
        // Normalises java.io.tmpdir through StringUtil.convertPath, then drops one trailing slash.
        String tmpPath = StringUtil.convertPath(System.getProperty("java.io.tmpdir"),false);
        if (tmpPath.endsWith("/")) {
            tmpPath = tmpPath.substring(0, tmpPath.length() - 1);
        }
        return tmpPath;
    }

    /**
     * @return the contextPath
     */
    public String getContextPath() {
        return this.contextPath;
    }

    /**
     * @return the dbType
     */
    public int getDbType() {
        return this.dbType;
    }

    /**
     * 是否需要注册用户
     * @return
     */
    public boolean isReg() {
        return this.reg;
    }

    /**
     * 获取应用名称
     * @return
     */
    public String getAppName() {
        return this.appName;
    }

    /**
     * 获取应用的版本信息
     * @return
     */
    public String getVersion() {
        return this.version;
    }

    public String getRevise() {
        return revise;
    }

    public void setRevise(String revise) {
        this.revise = revise;
    }

    public Integer getLogLevel() {
        return this.logLevel;
    }

    /**
     * 获取主键字段名称
     * @return
     */
    public String getPkColumnName() {
        return this.pkColumnName;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isDetailErrorLog() {
        return this.detailErrorLog;
    }

    public void setDetailErrorLog(boolean detailErrorLog) {
        this.detailErrorLog = detailErrorLog;
    }

    public boolean isCheckSql() {
        return this.checkSql;
    }

    public void setCheckSql(boolean checkSql) {
        this.checkSql = checkSql;
    }

    /**
     * 是否检测xss和sql注入
     */
    public boolean isHasXssFilter() {
        return this.hasXssFilter;
    }

    public void setHasXssFilter(boolean hasXssFilter) {
        this.hasXssFilter = hasXssFilter;
    }

    //如不设置，默认为false
    private static final ThreadLocal<Boolean> beXxsFiltered = new ThreadLocal<Boolean>();

    /**
     * 检查当前系统是否开启了安全过滤，且是否有被过滤，如果开起且有过滤，则取BaseInfo.getBeXxsFiltered
     * @return
     */
    public boolean hasBeXssFiltered() {
        // True only when the global switch is on and the current thread has set its flag to true.
        return isHasXssFilter() && getBeXxsFiltered();
    }
    // Clears the current thread's flag. Values stay with a thread, so a pooled thread keeps the
    // previous request's value until this is called.
    public void restBeXxsFiltered() {
        beXxsFiltered.remove();
    }
    public void setBeXxsFiltered(boolean beXxsFiltered2) {
        BaseInfo.beXxsFiltered.set(beXxsFiltered2);
    }
    public boolean getBeXxsFiltered() {
        // A flag never set on this thread reads as false.
        return BooleanUtils.toBooleanDefaultIfNull(beXxsFiltered.get(), false);
    }

    public String getClusterId() {
        return this.clusterId;
    }

    public int getDatacenterId() {
        return datacenterId;
    }

    public int getWorkerId() {
        return workerId;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * 取操作系统的名称
     * @return
     */
    public String getOS() {
        return System.getProperty("os.name");
    }

    /**
     * 当前操作系统名称是否以win开头
     * @return
     */
    public boolean isWin() {
        String OS = getOS();
        boolean isWin = false;
        // Case-insensitive prefix test, so both "Windows 10" and "windows" give true.
        if (OS.toLowerCase().startsWith("win")) {
            isWin = true;
        }
        return isWin;
    }

}
