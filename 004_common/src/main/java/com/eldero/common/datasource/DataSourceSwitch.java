/*
 * Tracks, per thread, which data source alias and db type are in use, falling back to the default
 * config whenever nothing is set. change remembers the alias it replaced so that changePrior can
 * step back one level.
 */
package com.eldero.common.datasource;

import com.eldero.common.util.NumberUtil;
import com.eldero.common.util.StringUtil;

public class DataSourceSwitch {

	private static final ThreadLocal<String> previousAlias = new ThreadLocal();

	private static final ThreadLocal<String> alias = new ThreadLocal();

	private static final ThreadLocal<String> dbType = new ThreadLocal();

	public static void change(String targetAlias) {
		if (StringUtil.isNotEmpty(targetAlias)) {
			// Stores the resolved alias, so with nothing set yet the default alias is remembered.
			previousAlias.set(getCurrentAlias());
			alias.set(targetAlias);

			// the alias lookup also resolves the default data source, which is not kept in the alias map
			DataSourceConfig targeDataSourceConfig = DataSourceManager.getDataSourcesConfig(targetAlias);
			// The target must be a registered alias or the default alias; otherwise the lookup
			// yields null.
			dbType.set(targeDataSourceConfig.getDbType());
		}
	}

	public static void changeDefault() {
		alias.remove();
		dbType.remove();
	}

	static String resolveAlias() {
		String resolveedAlias = (String) alias.get();
		if (StringUtil.isEmpty(resolveedAlias)) {
			resolveedAlias = DataSourceManager.getDefaultDataSourceConfig().getAlias();
		}

		return resolveedAlias;
	}

	public static String getCurrentAlias() {
		return resolveAlias();
	}

	public static int getDbType() {
		String resolvedDbType = (String) dbType.get();
		if (StringUtil.isEmpty(resolvedDbType)) {
			resolvedDbType = DataSourceManager.getDefaultDataSourceConfig().getDbType();
		}
		// Either the thread's db type or the default config's db type, parsed as an int.
		return NumberUtil.getInt(resolvedDbType);
	}

	public static void changePrior() {
		String prior = (String) previousAlias.get();
		if (StringUtil.isNotEmpty(prior)) {
			// change(prior) records the current alias as previous, and the remove below then
			// clears it. A second changePrior in a row therefore falls back to the default.
			change(prior);
			previousAlias.remove();
		} else {
			changeDefault();
		}
	}
}
