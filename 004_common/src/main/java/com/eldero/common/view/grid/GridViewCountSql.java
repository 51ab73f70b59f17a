/*
 * Count-only form of GridViewSql whose select, select-field and order-by methods are disabled, so
 * distinctField stays null and getCountSql yields COUNT(*) unless a GROUP BY is set.
 */
package com.eldero.common.view.grid;

/**
 * GridViewCountSql是GridViewSql的精简版
 */
public class GridViewCountSql extends GridViewSql {
	GridViewCountSql(GridView gridView) {
		super(gridView);
	}

	public static GridViewCountSql getInstance(GridView gridView) {
		return new GridViewCountSql(gridView);
	}

	@Override
	@Deprecated
	public String getSelectSql() {
		return null;
	}

	@Override
	@Deprecated
	public GridViewCountSql addSelectField(String field) {
		return this;
	}

	@Override
	@Deprecated
	public GridViewCountSql addOrderBy(String field, String orderBy) {
		return this;
	}
}
