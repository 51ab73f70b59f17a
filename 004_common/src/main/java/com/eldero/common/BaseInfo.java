/*
 * Holds the application's static settings, which are shared by the whole process and filled in at
 * startup. Either init(ServletContext) or initWithPath must run first. Both set the path fields
 * from the web root and then call loadSystemConfig. That method reads setup.properties and
 * version.properties, checks the licence and then calls loadPlatformConfig, which registers each
 * permission adapter and validation mode from platform.xml. isPrepared combines the licence result
 * with the init flag. A per-thread flag records whether the current request went through the XSS
 * filter, and it counts only while the global hasXssFilter switch is on.
 */
package com.eldero.common;

import com.eldero.common.bean.PlatformInfo;
import com.eldero.common.permission.PermissionAdapterHander;
import com.eldero.common.permission.PermissionConfig;
import com.eldero.common.permission.ValidModal;
import com.eldero.common.permission.WorkingModal;
import com.eldero.common.reg.LicenceCheck;
import com.eldero.common.util.FreemarkerUtil;
import com.eldero.common.util.Properties;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.xml.XmlObject;
import com.thoughtworks.xstream.converters.enums.EnumToStringConverter;

import java.io.File;

import javax.servlet.ServletContext;

import org.apache.commons.lang.BooleanUtils;

/**
  * 项目启动就初始化
  */
public class BaseInfo {

	private static String realPath;// 物理路径(webroot)
	private static String domain;//系统域名
	private static String contextPath;// 项目名称路径
	private static String classPath;//WEB-INF/classes路径
	private static String webinfPath;//WEB-INF路径
	private static String pagesPath;

	/**
	 * 数据库类型
	 */
	public static final int ORACLE = 1;
	public static final int MSSQL = 2;
	public static final int DB2 = 3;
	public static final int SYBASE = 4;
	public static final int MYSQL = 5;
	public static final int KINGBASEES = 6;
	public static final int DMBASE=7;

	/**
	 * Stays ORACLE only until loadSystemConfig overwrites it with setup's dbtype value. Compare it
	 * against the constants above.
	 */
	private static int dbType = ORACLE;// 数据库类型

	private static boolean reg = false;// 是否注册状态
	/**
	 * Replaced by LicenceCheck.regState during loadSystemConfig. Only 1 sets reg, and isPrepared
	 * turns 2, 3 and 4 into messages and any other value into an unknown error.
	 */
	private static int regState = 2;// 注册结果(1为已注册,2为注册文件不存在)
	private static boolean initialized = false;// 是否已初始化

	private static String appName;// 项目名称
	private static String version;// 软件大版本号
	private static String revise;// 软件修订版本号
	private static boolean kick = false;// 是否踢人
	private static boolean sso = false;// 是否启用单点登录
	private static boolean sync = false;// 是否同步
	private static Integer logLevel = 1;// 日志级别
	private static String pkColumnName = "iid";//默认主键列名
	private static boolean detailErrorLog = true;//详细错误日志输出
	private static boolean checkSql=true;//是否开启sql注入检查

	private static boolean hasXssFilter = false;// 是否启动xss过滤
	
	/**
	 * Per-thread, so a value set during one request stays on a pooled thread until
	 * restBeXxsFiltered removes it. An unset value reads as null, which getBeXxsFiltered treats as
	 * false.
	 */
	private static final ThreadLocal<Boolean> beXxsFilteredFlag = new ThreadLocal<Boolean>();//请求是否被xss过滤器过滤

	/**
	 * 不在WEB环境下，使用realPath和contextPath
	 * @param realPath
	 * @param contextPath
	 */
	public static void initWithPath(String realPath, String contextPath) {
		BaseInfo.realPath = realPath;
		BaseInfo.contextPath = contextPath;
		// realPath is used as given here, without the trailing-slash trimming that init does. For
		// example, "/opt/app" gives "/opt/app/WEB-INF/pages".
		BaseInfo.pagesPath = BaseInfo.realPath + "/WEB-INF/pages";
		BaseInfo.classPath = BaseInfo.realPath + "/WEB-INF/classes";
		BaseInfo.webinfPath = BaseInfo.realPath + "/WEB-INF";
		// Must come after the path fields are set, because loadSystemConfig builds its file paths
		// from realPath and classPath.
		loadSystemConfig();
	}

	/**
	 * 项目启动初始化信息
	 * @param context
	 */
	protected static void init(ServletContext context) {
		realPath = StringUtil.convertPath(context.getRealPath(""), false);
		// Dropping one trailing slash keeps later joins like realPath + "/WEB-INF" from doubling
		// the slash. For example, "/srv/web/" becomes "/srv/web".
		if (BaseInfo.realPath.endsWith("/")) {
			BaseInfo.realPath = BaseInfo.realPath.substring(0, BaseInfo.realPath.length() - 1);
		}
		contextPath = StringUtil.convertPath(context.getContextPath(), false);
		pagesPath = realPath + "/WEB-INF/pages";
		classPath = realPath + "/WEB-INF/classes";
		webinfPath = realPath + "/WEB-INF";
		loadSystemConfig();
	}

	/**
	 * 加载系统配置信息
	 */
	public static void loadSystemConfig() {
		// Both files are found under realPath. If this is called before init or initWithPath, the
		// paths begin with "null/".
		String setupPath = realPath + "/WEB-INF/config/setup.properties";
		String versionPath = realPath + "/WEB-INF/config/version.properties";
		Properties setup = new Properties(setupPath);
		Properties version = new Properties(versionPath);
		dbType = setup.getInt("dbtype");
		// Commons Lang toBoolean with true value 1 and false value 0 throws
		// IllegalArgumentException for any other number. The same holds for kick, sso and sync
		// below.
		initialized = BooleanUtils.toBoolean(setup.getInt("init"), 1, 0);
		kick = BooleanUtils.toBoolean(setup.getInt("kick"), 1, 0);
		sso = BooleanUtils.toBoolean(setup.getInt("sso"), 1, 0);
		sync = BooleanUtils.toBoolean(setup.getInt("sync"), 1, 0);
		pkColumnName=setup.getString("pkColumnName","iid");
		// The debug level falls back to 1 when setup gives no value.
		logLevel = setup.getInt("debug", 1);
		// The lower-cased name also builds the licence file name below. For example, appname
		// "Demo" gives "demo.licence".
		appName = StringUtil.getString(version.getString("appname")).toLowerCase();
		BaseInfo.version = version.getString("version");
		BaseInfo.revise = version.getString("revise");
		String configDomain = setup.getString("domain");
		// Domain changes only for a non-empty value that starts with "http" in any case, with one
		// trailing slash removed. Otherwise it keeps its earlier value, either null or whatever
		// setDomain stored.
		if (StringUtil.isNotEmpty(configDomain)) {
			configDomain = configDomain.trim();
			if (configDomain.toLowerCase().startsWith("http")) {
				if (configDomain.endsWith("/")) {
					configDomain = configDomain.substring(0, configDomain.length() - 1);
				}
				domain = configDomain;
			}
		}
		// Looks for the licence under the web root, named after the lower-cased appName.
		regState = LicenceCheck.regState(getRealPath(), appName + ".licence", appName);
		if (regState == 1) {
			reg = true;
		} else {
			reg = false;
		}
		//加载平台配置文件
		loadPlatformConfig();
	}

	/**
	 * 加载平台配置
	 */
	private static void loadPlatformConfig(){
		// Depends on classPath being set, so it only works when called through loadSystemConfig
		// after init.
		File configFile=new File(getClassPath()+"/platform.xml");
		XmlObject config=new XmlObject();
		config.read(configFile);
		// The converters and node mappings are added before getObject builds the object. The root
		// "platform" node becomes PlatformInfo, "permissions" fills its permissionConfigs field,
		// and each "permission" node becomes a PermissionConfig. ValidModal and WorkingModal text
		// is mapped through their getMap tables.
		config.addConverter(new EnumToStringConverter(ValidModal.class,ValidModal.getMap()));
		config.addConverter(new EnumToStringConverter(WorkingModal.class,WorkingModal.getMap()));
		config.setNodeToClass("platform", PlatformInfo.class);
		config.setNodeToField("permissions", PlatformInfo.class, "permissionConfigs");
		config.setNodeToClass("permission", PermissionConfig.class);
		PlatformInfo info=(PlatformInfo)config.getObject();
		FreemarkerUtil.setDebug(info.isDebug());
		// Each entry's name is the key for both its adapter and its validation mode in
		// PermissionAdapterHander.
		for(PermissionConfig pc:info.getPermissionConfigs()){
			PermissionAdapterHander.add(pc.getName(),pc.getAdapter());
			PermissionAdapterHander.setValidModal(pc.getName(),pc.getValidModal());
		}

	}

	/**
	 * 判断项目是否已注册并已初始化
	 * @return boolean
	 */
	public static boolean isPrepared() {
		boolean isPrepared = false;
		// The licence is checked before the init flag, so an unregistered system prints only the
		// licence message. Both messages go to standard output, not the log.
		if (!reg) {
			String msg = null;
			switch (regState) {
			case 2:
				msg = "注册文件不存在";
				break;
			case 3:
				msg = "系统未注册";
				break;
			case 4:
				msg = "系统未注册";
				break;
			default:
				msg = "未知错误";
				break;
			}
			System.out.println("系统未注册：" + msg);
		} else if (!initialized) {
			System.out.println("系统未初始化");
		} else {
			isPrepared = true;
		}
		return isPrepared;
	}
	/**
	 * 返回结束/不带/的物理根路径
	 * @return
	 */
	public static String getRealPath() {
		return BaseInfo.realPath;
	}
	/**
	 * 返回结束 /不带/ 的根路径,不带域名
	 * @return
	 */
	public static String getContextPath() {
		return BaseInfo.contextPath;
	}
	/**
	 * 返回数据库支持类型(ORACLE,MSSQL,DB2,SYBASE,MYSQL,KINGBASEES,DMBASE)
	 * @return
	 */
	public static int getDbType() {
		return dbType;
	}
	/**
	 * 是否是注册状态
	 * @return
	 */
	public static boolean isReg() {
		return reg;
	}

	public static String getAppName() {
		return appName;
	}

	public static boolean isKick() {
		return kick;
	}

	public static boolean isSso() {
		return sso;
	}

	public static boolean isSync() {
		return sync;
	}

	public static String getPagesPath() {
		return pagesPath;
	}

	public static String getVersion() {
		return version;
	}

	public static String getRevise() {
		return revise;
	}

	public static void setRevise(String revise) {
		BaseInfo.revise = revise;
	}

	public static Integer getLogLevel() {
		return logLevel;
	}

	/**
	 * 返回WEB-INF/classes路径
	 * @return 物理根路径/WEB-INF/classes
	 */
	public static String getClassPath() {
		return classPath;
	}

	public static String getPkColumnName() {
		return pkColumnName;
	}

	public static String getDomain() {
		return domain;
	}

	public static void setDomain(String domain) {
		BaseInfo.domain = domain;
	}

	/**
	 * 获取操作系统名字
	 * @return win 
	 */
	public static String getOS() {
		return System.getProperty("os.name");
	}

	/**
	 * 判断是否是Windows系统
	 */
	public static boolean isWin(){
		boolean back = false;
		String os = BaseInfo.getOS();
		// The check is case-insensitive. For example, "Windows 10" gives true and "Linux" gives
		// false.
		if(os.toLowerCase().startsWith("win")){
			back = true;
		}
		return back;
	}

	public static boolean isDetailErrorLog() {
		return detailErrorLog;
	}

	public static void setDetailErrorLog(boolean detailErrorLog) {
		BaseInfo.detailErrorLog = detailErrorLog;
	}

	public static boolean isCheckSql() {
		return checkSql;
	}

	public static void setCheckSql(boolean checkSql) {
		BaseInfo.checkSql = checkSql;
	}

	public static boolean isHasXssFilter() {
		return hasXssFilter;
	}

	public static void setHasXssFilter(boolean hasXssFilter) {
		BaseInfo.hasXssFilter = hasXssFilter;
	}

	public static boolean hasBeXssFiltered() {
		// True only when XSS filtering is switched on globally and the current thread's flag is
		// set.
		if (isHasXssFilter() && getBeXxsFiltered()) {
			return true;
		} else {
			return false;
		}
	}

	public static void restBeXxsFiltered() {
		// Clears only the calling thread's flag, so a reused thread starts its next request as not
		// filtered.
		beXxsFilteredFlag.remove();
	}

	public static void setBeXxsFiltered(boolean flag) {
		beXxsFilteredFlag.set(flag);
	}

	public static boolean getBeXxsFiltered() {
		// A flag that was never set (null) counts as false.
		return BooleanUtils.toBooleanDefaultIfNull(beXxsFilteredFlag.get(), false) ;
	}

	public static String getWebinfPath() {
		return webinfPath;
	}

}
