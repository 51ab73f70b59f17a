/*
 * Turns settings for one database into a JDBC connection pool, a JNDI name, or a sharding data
 * source. Settings come from the constructors or from properties files under the web root:
 * setup.properties gives the default source, and each .properties file under extend_db gives one
 * more. applyDbTypeDefaults turns a numeric dbType into a driver, a URL template and a validation
 * query. The template keeps one %s, which getDataSourceNormal fills with a database name, so one
 * config can build pools for several databases. getDataSource puts these together, and sends pools
 * through ShardingDataSourceBuilder when db or table sharding is configured.
 */
package com.eldero.common.datasource;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.Properties;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.ip.IpUtil;
import com.eldero.common.util.log.LogWriter;
import com.eldero.common.util.security.SecurityUtil;
import com.eldero.common.validation.ValidationException;
import com.eldero.common.validation.ValidationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.oval.constraint.NotBlank;
import net.sf.oval.constraint.NotNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.logicalcobwebs.proxool.ProxoolDataSource;

/**
 * 数据源配置
 */
public class DataSourceConfig {

	/** 加密解密的密钥，这是对称加密 */
	public static final String DES_KEY = "DES_KEY_PLACEHOLDER";

	/**
	 * Names the Proxool pool built by getDataSourceNormal() and keys the main pool in the sharding
	 * map; the annotations on this and the next six fields are checked by
	 * ValidationUtil.validation before any pool is built.
	 */
	@NotBlank
	@NotNull
	private String alias;

	@NotBlank
	@NotNull
	private String ip;

	@NotBlank
	@NotNull
	private String port;

	/**
	 * Fills the URL's %s for the main pool and is the base name handed to the sharding algorithm's
	 * loadDbs.
	 */
	@NotBlank
	@NotNull
	private String dbName;

	/**
	 * Read as encoded text: getDataSourceNormal passes it through decode() before giving it to the
	 * pool, and so is dbPassword.
	 */
	@NotBlank
	@NotNull
	private String dbUser;

	@NotBlank
	@NotNull
	private String dbPassword;

	/**
	 * Numeric code kept as text; 1 Oracle, 2 SQL Server, 3 DB2, 4 Sybase, 5 MySQL, 6 Kingbase, 7
	 * DM, and any other value leaves driver, url and validationQuery untouched.
	 */
	@NotBlank
	@NotNull
	private String dbType;

	private boolean testBeforeUse = false;

	private boolean testAfterUse = false;

	/**
	 * Zero in either count is replaced by 30 and 10 when applyDbTypeDefaults runs.
	 */
	private int minimumConnectionCount = 10;

	private int maximumConnectionCount = 30;

	/**
	 * Set only by applyDbTypeDefaults; this file has no setter for it.
	 */
	private String dbDriver;

	private String url;

	/**
	 * Given to Proxool as its house-keeping test SQL.
	 */
	private String validationQuery;

	private String charset;

	private boolean trace = false;

	private int prototypeCount = 5;

	private int simultaneousBuildThrottle = 10;

	/**
	 * When non-empty, getDataSource returns this name as a String and builds no pool.
	 */
	private String jndi;

	//数据实例分库配置信息
	private ShardingConfig dbSharding;

	//数据表分表配置信息（同一个实例可以定义多个表进行分表。）
	private List<ShardingConfig> tableShardings;

	/**
	 * Runs no type defaults, so driver and url stay null until the fields are set and config() is
	 * called.
	 */
	public DataSourceConfig() {
	}

	/**
	 * 构造函数1
	 *
	 * @param alias 数据源别名
	 * @param ip ip
	 * @param port 端口
	 * @param dbName 数据库名
	 * @param dbUser 数据库用户
	 * @param dbPassword 数据库密码
	 * @param dbType 数据库类型
	 */
	public DataSourceConfig(String alias, String ip, String port, String dbName, String dbUser, String dbPassword, String dbType) {
		this.alias = alias;
		this.ip = ip;
		this.port = port;
		this.dbName = dbName;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.dbType = dbType;
		// Must come after the assignments, because the defaults read dbType, ip, port, charset and
		// url.
		this.applyDbTypeDefaults();
	}

	/**
	 * 构造函数2
	 *
	 * @param alias 数据源别名
	 * @param ip ip
	 * @param port 端口
	 * @param dbName 数据库名
	 * @param dbUser 数据库用户
	 * @param dbPassword 数据库密码
	 * @param dbType 数据库类型
	 * @param charset 数据库字符集
	 */
	public DataSourceConfig(String alias, String ip, String port, String dbName, String dbUser, String dbPassword, String dbType,
			String charset) {
		this.alias = alias;
		this.ip = ip;
		this.port = port;
		this.dbName = dbName;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.dbType = dbType;
		// charset is assigned first so a given value wins over the per-type default.
		this.charset = charset;
		this.applyDbTypeDefaults();
	}

	/**
	 * 构造函数3
	 *
	 * @param alias 数据源别名
	 * @param ip ip
	 * @param port 端口
	 * @param dbName 数据库名
	 * @param dbUser 数据库用户
	 * @param dbPassword 数据库密码
	 * @param dbType 数据库类型
	 * @param charset 数据库字符集
	 * @param url 连接串
	 */
	public DataSourceConfig(String alias, String ip, String port, String dbName, String dbUser, String dbPassword, String dbType, String charset, String url) {
		this.alias = alias;
		this.ip = ip;
		this.port = port;
		this.dbName = dbName;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.dbType = dbType;
		this.charset = charset;
		this.url = url;
		// Only the Oracle branch can keep this url, and only if it holds CONNECT_DATA or @//;
		// types 2 to 7 overwrite it, and unknown types keep it.
		this.applyDbTypeDefaults();
	}

	/**
	 * 获取默认数据源的配置信息
	 *
	 * @return DataSourceConfig 数据源配置器实例
	 */
	public static DataSourceConfig getDefaultDataSourceConfig() {
		// Entries in setup.properties without an alias key get the alias default.
		return loadFromProperties(BaseInfo.getRealPath() + "/WEB-INF/config/setup.properties", "default");
	}

	/**
	 * 获取自定义数据源的配置信息
	 *
	 * @return List 数据源配置器实例集合
	 */
	public static List<DataSourceConfig> getCustomDataSourceConfigs() {
		// Stays null, not an empty list, when the directory is missing or holds no matching files.
		List<DataSourceConfig> dataSourceConfigs = null;
		File customDir = new File(BaseInfo.getRealPath() + "/WEB-INF/config/extend_db/");
		if(customDir.exists()) {
			List<File> files = FileUtil.filterFiles(customDir, new String[]{"properties"}, true);
			if(CollectionUtils.isNotEmpty(files)) {
				dataSourceConfigs = new ArrayList<DataSourceConfig>();
				for(File file : files) {
					// A null default alias means a file without an alias key fails the @NotNull
					// check when its pool is built.
					DataSourceConfig dataSourceConfig = loadFromProperties(file.getAbsolutePath(), null);
					dataSourceConfigs.add(dataSourceConfig);
				}
			}
		}

		return dataSourceConfigs;
	}

	/**
	 * 加载properties文件转变为DataSourceConfig对象
	 *
	 * @param configPath properties配置文件路径
	 * @param defaultAlias 数据源别名
	 * @return DataSourceConfig
	 */
	private static DataSourceConfig loadFromProperties(String configPath, String defaultAlias) {
		Properties props = new Properties(configPath);
		String alias = props.getString("alias", defaultAlias);
		String url = props.getString("url");
		String ip = props.getString("ip");
		String port = props.getString("port");
		String dbName = props.getString("dbname");
		String dbUser = props.getString("username");
		String dbPassword = props.getString("password");
		String dbType = props.getString("dbtype");
		String charset = props.getString("charset");
		String validationQuery = props.getString("validationQuery");
		// A missing key yields null, and the null checks below then keep the field defaults.
		Boolean trace = props.getBoolean("trace");
		String jndi = props.getString("jndi");
		int maximumConnectionCount = props.getInt("maximumConnectionCount",30);
		int minimumConnectionCount = props.getInt("minimumConnectionCount",10);
		int prototypeCount = props.getInt("prototypeCount",5);
		int simultaneousBuildThrottle = props.getInt("simultaneousBuildThrottle",10);

		Boolean testBeforeUse = props.getBoolean("testBeforeUse");
		Boolean testAfterUse = props.getBoolean("testAfterUse");
		
		// The driver, url and validation query are generated here, before any file value is
		// applied.
		DataSourceConfig dataSourceConfig = new DataSourceConfig(alias, ip, port, dbName, dbUser, dbPassword, dbType, charset);

		// Runs after the type defaults and never re-runs them, so a file url replaces the template
		// for every dbType and must carry its own %s to receive dbName.
		if(StringUtil.isNotEmpty(url)) {
			dataSourceConfig.setUrl(url);
		}
		
		// Set after the constructor, so the zero-to-default replacement is not applied to these
		// values.
		dataSourceConfig.setMaximumConnectionCount(maximumConnectionCount);
		dataSourceConfig.setMinimumConnectionCount(minimumConnectionCount);
		dataSourceConfig.setPrototypeCount(prototypeCount);
		dataSourceConfig.setSimultaneousBuildThrottle(simultaneousBuildThrottle);
		
		if(trace != null) {
			dataSourceConfig.setTrace(trace);
		}
		// An empty value keeps the per-type query chosen by the constructor.
		if(StringUtil.isNotEmpty(validationQuery)) {
			dataSourceConfig.setValidationQuery(validationQuery);
		}
		if(testBeforeUse != null) {
			dataSourceConfig.setTestBeforeUse(testBeforeUse);
		}
		if(testAfterUse != null) {
			dataSourceConfig.setTestAfterUse(testAfterUse);
		}
		dataSourceConfig.setJndi(jndi);
		
		return dataSourceConfig;
	}

	/**
	 * 根据dbType数据库类型，设置对应的连接参数：dbDriver、url、validationQuery
	 *
	 */
	public void config() {
		// Call after setters on an instance built with no arguments; it rebuilds url for types 2
		// to 7, discarding any url set earlier.
		this.applyDbTypeDefaults();
	}

	/**
	 * 根据dbType数据库类型，设置对应的连接参数：dbDriver、url、validationQuery
	 */
	private void applyDbTypeDefaults() {
		// NumberUtils.toInt gives 0 for null or non-numeric text, so no branch matches.
		int dbType = NumberUtils.toInt(this.dbType);
		if(dbType == 1) {
			// oracle
			dbDriver = "oracle.jdbc.driver.OracleDriver";
			// An existing descriptor or host/service URL is kept; otherwise IPv6 gets a
			// DESCRIPTION form with SERVICE_NAME=%s, and IPv4 gets host:port:%s.
			if(!StringUtil.contains(StringUtil.getString(url).toUpperCase(), "CONNECT_DATA") && !StringUtil.contains(url, "@//")) {
				if(IpUtil.isIpV6(ip)) {
					url = new StringBuilder("jdbc:oracle:thin:@").append("(DESCRIPTION=")
							.append("(ADDRESS=(PROTOCOL=tcp)(HOST=[").append(ip).append("])(PORT=").append(port).append("))")
							.append("(CONNECT_DATA=(SERVICE_NAME=%s)))").toString();
				} else {
					url = new StringBuilder("jdbc:oracle:thin:@").append(ip).append(":").append(port).append(":%s").toString();
				}
			}
			validationQuery = "select 1 from dual";
		} else if(dbType == 2) {
			// ms
			if(StringUtil.isEmpty(charset)) {
				// Used only in the IPv4 URL below; the IPv6 form carries no charset.
				charset = "UTF-8";
			}
			dbDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			if(IpUtil.isIpV6(ip)) {
				url = new StringBuilder("jdbc:sqlserver://").append(";").append("serverName=").append(ip).append(";")
						.append("DatabaseName=%s;").append("portNumber=").append(port).toString();
			} else {
				url = new StringBuilder("jdbc:sqlserver://").append(ip).append(":").append(port)
						.append(";DatabaseName=%s").append(";charset=").append(charset)
						.append(";SendStringParametersAsUnicode=false").toString();
			}
			validationQuery = "select ''";
		} else if(dbType == 3) {
			// db2
			dbDriver = "com.ibm.db2.jcc.DB2Driver";
			// DB2 ignores charset and gets an empty validation query, as Sybase does.
			url = new StringBuilder("jdbc:db2://").append(ip).append(":").append(port).append("/%s").toString();
			validationQuery = "";
		} else if(dbType == 5) {
			// mysql
			if(StringUtil.isEmpty(charset)) {
				charset = "utf8";
			}
			dbDriver = "com.mysql.jdbc.Driver";
			if(IpUtil.isIpV6(ip)) {
				// An IPv6 host goes into the address=(protocol=tcp)(host=..)(port=..) form instead
				// of host:port.
				url = new StringBuilder("jdbc:mysql://").append("address=(protocol=tcp)")
						.append("(host=").append(ip).append(")").append("(port=").append(port).append(")")
						.append("/%s").append("?characterEncoding=").append(charset)
						.append("&autoReconnect=true&rewriteBatchedStatements=true").toString();
			} else {
				url = new StringBuilder("jdbc:mysql://").append(ip).append(":").append(port)
						.append("/%s").append("?characterEncoding=").append(charset)
						.append("&autoReconnect=true&rewriteBatchedStatements=true").toString();
			}
			validationQuery = "select 1 from dual";
		} else if(dbType == 4) {
			// sybase
			if(StringUtil.isEmpty(charset)) {
				charset = "utf8";
			}
			dbDriver = "com.sybase.jdbc3.jdbc.SybDriver";
			url = new StringBuilder("jdbc:sybase:Tds:").append(ip).append(":").append(port)
					.append("/%s").append("?charset=").append(charset).toString();
			validationQuery = "";
		} else if(dbType == 6) {
			// 人大金仓
			if(StringUtil.isEmpty(charset)) {
				charset = "utf8";
			}
			dbDriver = "com.kingbase.Driver";
			if(IpUtil.isIpV6(ip)) {
				url = new StringBuilder("jdbc:kingbase://").append("[").append(ip).append("]:")
						.append(port).append("/%s").toString();
			} else {
				url = new StringBuilder("jdbc:kingbase://").append(ip).append(":").append(port)
						.append("/%s").toString();
			}
			validationQuery = "select 1 from dual";
		} else if(dbType == 7) {
			// 达梦
			if(StringUtil.isEmpty(charset)) {
				charset = "utf8";
			}
			dbDriver = "dm.jdbc.driver.DmDriver";
			if(IpUtil.isIpV6(ip)) {
				url = new StringBuilder("jdbc:dm://").append("[").append(ip).append("]:")
						.append(port).append("/%s").toString();
			} else {
				url = new StringBuilder("jdbc:dm://").append(ip).append(":").append(port)
						.append("/%s").toString();
			}
			validationQuery = "select 1 from dual";
		}

		// 设置默认值
		if(maximumConnectionCount == 0) {
			maximumConnectionCount = 30;
		}
		if(minimumConnectionCount == 0) {
			minimumConnectionCount = 10;
		}
		if(prototypeCount == 0) {
			prototypeCount = 5;
		}
		if(simultaneousBuildThrottle == 0) {
			simultaneousBuildThrottle = 10;
		}	
	}

	/**
	 * 获取数据源（JNDI名称、普通数据源或分库分表代理数据源）
	 * 
	 * @return  Object jndi | getDataSourceNormal | 分库分表代理数据源
	 */
	public Object getDataSource() {
		Object result = null;

		// Callers must tell a JNDI name (String) from a DataSource by type.
		if(StringUtil.isNotEmpty(jndi)) {
			result = jndi;
		} else {
			// A null pool means validation failed (already logged), so null is returned with no
			// sharding attempted.
			DataSource dataSource = getDataSourceNormal();
			if(dataSource == null) {
				return result;
			}

			if(dbSharding != null || CollectionUtils.isNotEmpty(tableShardings)) {
				Map<String, DataSource> dataSourceProxyMap = new HashMap<String, DataSource>();
				// The main pool is keyed by alias; other keys are database names, e.g. if loadDbs
				// returns app_0 and app_1 the map holds alias, app_0 and app_1.
				dataSourceProxyMap.put(this.alias, dataSource);
				
				//分库处理
				if(dbSharding != null) {
					try {
						// The class named by getShardingClass must be a BaseShardingAlgorithm with
						// a no-argument constructor; on any failure the error is logged and the
						// map keeps only what was added so far.
						BaseShardingAlgorithm<?> baseShardingAlgorithm = (BaseShardingAlgorithm<?>) Class.forName(dbSharding.getShardingClass()).newInstance();
						dbSharding.setShardingAlgorithm(baseShardingAlgorithm);
						
						// loadDbs also stores the list inside the algorithm, where
						// buildActualNodes reads it to emit every db.table node; with no list
						// there, nodes fall back to the single dbName passed in.
						List<String> dbs = baseShardingAlgorithm.loadDbs(dbSharding.getShardingNum(), dbName);
						if(CollectionUtils.isNotEmpty(dbs)) {
							for(String shardingDb : dbs) {
								// Each shard gets its own pool whose alias and URL database are
								// both the shard name.
								dataSourceProxyMap.put(shardingDb, getDataSourceNormal(shardingDb, shardingDb));
							}
						}
					} catch(Exception e) {
						LogWriter.error("fail to get instance of database-algroithm-clss", e);
					}	
				} else if(CollectionUtils.isNotEmpty(tableShardings)) {
					//仅分表时，也将当前数据库以库名为键加入数据源映射
					dataSourceProxyMap.put(dbName, getDataSourceNormal(dbName, dbName));
				}

				// A failure while building the sharding source is logged and leaves result null.
				try {
					//只要存在数据分库或者表分表，都要通过shardingSphere代理
					result = ShardingDataSourceBuilder.createShardingDataSource(this, dataSourceProxyMap);
				} catch (Exception e) {
					LogWriter.error("getDataSource sharding error", e);
				}
			} else {
				// With no sharding settings the plain pool is returned directly.
				result = dataSource;
			}
		}

		return result;
	}

	/**
	 * 获取普通的数据源Datasource（不用于区分分库分表）
	 *
	 * @return DataSource proxool
	 */
	public DataSource getDataSourceNormal() {
		return getDataSourceNormal(this.alias, this.dbName);
	}

	/**
	 * 获取普通的数据源Datasource（不用于区分分库分表）
	 *
	 * @param aliasStr 数据源别名
	 * @param dbNameStr 数据库名称
	 * @return  DataSource proxool
	 */
	public DataSource getDataSourceNormal(String aliasStr, String dbNameStr) {
		ProxoolDataSource dataSource = null;

		try {
			// Runs before the pool exists, so a ValidationException leaves dataSource null; other
			// exceptions are not caught here.
			ValidationUtil.validation(this);

			dataSource = new ProxoolDataSource(aliasStr);

			dataSource.setDriver(dbDriver);
			// Fills the template's %s with dbNameStr, which differs from dbName only for shard
			// pools.
			dataSource.setDriverUrl(String.format(url, dbNameStr));
			// decode returns null for null or empty input, and that null is passed on to the pool.
			dataSource.setUser(DataSourceConfig.decode(dbUser));
			dataSource.setPassword(DataSourceConfig.decode(dbPassword));
			dataSource.setHouseKeepingTestSql(validationQuery);

			dataSource.setStatisticsLogLevel("error");
			dataSource.setHouseKeepingSleepTime(30000);
			// 4 × 3600 × 1000 = 14,400,000 ms; house-keeping runs every 30,000 ms, and both
			// thresholds below are 60,000 ms.
			dataSource.setMaximumConnectionLifetime(4 * 3600 * 1000); // 4h
			dataSource.setRecentlyStartedThreshold(60000);
			dataSource.setOverloadWithoutRefusalLifetime(60000);
			dataSource.setSimultaneousBuildThrottle(simultaneousBuildThrottle);
			dataSource.setPrototypeCount(prototypeCount);
			dataSource.setTestBeforeUse(testBeforeUse);
			dataSource.setTestAfterUse(testAfterUse);
			dataSource.setMaximumConnectionCount(maximumConnectionCount);
			dataSource.setMinimumConnectionCount(minimumConnectionCount);
			// 180,000 ms, i.e. 3 minutes.
			dataSource.setMaximumActiveTime(180000L);
			dataSource.setTrace(trace);
		} catch(ValidationException e) {
			LogWriter.warn(e.getMessage());
		}

		return dataSource;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getDbName() {
		return dbName;
	}

	public String getDbUser() {
		return dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}
	
	/**
	 * Calls SecurityUtil directly, so unlike encode() a null or empty value is not filtered first.
	 */
	public String getDbPasswordEncode() {
		return SecurityUtil.DESEncode(this.dbPassword, DES_KEY);
	}
	
	public String getDbUserEncode() {
		return SecurityUtil.DESEncode(this.dbUser, DES_KEY);
	}

	public String getDbType() {
		return dbType;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getAlias() {
		return alias;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public String getUrl() {
		return url;
	}

	public String getValidationQuery() {
		return validationQuery;
	}
	
	public void setMaximumConnectionCount(int maximumConnectionCount) {
		this.maximumConnectionCount = maximumConnectionCount;
	}
	
	public void setTrace(boolean trace) {
		this.trace = trace;
	}
	
	public void setMinimumConnectionCount(int minimumConnectionCount) {
		this.minimumConnectionCount = minimumConnectionCount;
	}
	
	public void setPrototypeCount(int prototypeCount) {
		this.prototypeCount = prototypeCount;
	}
	
	public void setSimultaneousBuildThrottle(int simultaneousBuildThrottle) {
		this.simultaneousBuildThrottle = simultaneousBuildThrottle;
	}
	
	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	public boolean isTestBeforeUse() {
		return testBeforeUse;
	}

	public void setTestBeforeUse(boolean testBeforeUse) {
		this.testBeforeUse = testBeforeUse;
	}

	public boolean isTestAfterUse() {
		return testAfterUse;
	}

	public void setTestAfterUse(boolean testAfterUse) {
		this.testAfterUse = testAfterUse;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	/**
	 * 数据库连接信息加密
	 * 
	 * @param dbConnString String
	 * @return  String 加密后的结果
	 */
	public static String encode(String dbConnString) {
		// Null or empty input returns null rather than an empty string.
		String result = null;
		if(StringUtil.isNotEmpty(dbConnString)) {
			result = SecurityUtil.DESEncode(dbConnString, DES_KEY);
		}
		return result;
	}

	/**
	 * 数据库连接信息解密
	 * 
	 * @param dbConnString String
	 * @return  String 解密后的结果
	 */
	public static String decode(String dbConnString) {
		// Inverse of encode() with the same key; null or empty input returns null.
		String result = null;
		if(StringUtil.isNotEmpty(dbConnString)) {
			result = SecurityUtil.DESDecode(dbConnString, DES_KEY);
		}
		return result;
	}

	/**
	 * 分库配置信息
	 * 
	 * @return  ShardingConfig
	 */
	public ShardingConfig getDbSharding() {
		return dbSharding;
	}

	public void setDbSharding(ShardingConfig dbSharding) {
		this.dbSharding = dbSharding;
	}

	public List<ShardingConfig> getTableShardings() {
		return tableShardings;
	}

	public void setTableShardings(List<ShardingConfig> tableShardings) {
		this.tableShardings = tableShardings;
	}
}
