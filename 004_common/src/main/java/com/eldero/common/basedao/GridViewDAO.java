/*
 * A concrete BaseJdbcDAO with Object for both type arguments and no members of its own.
 */
package com.eldero.common.basedao;

public class GridViewDAO extends BaseJdbcDAO<Object, Object> {}
