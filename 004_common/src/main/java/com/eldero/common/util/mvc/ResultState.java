/*
 * Outcome codes for add, modify, remove and generic operations, each success or fail.
 */
package com.eldero.common.util.mvc;

/**
 * MVC控制层请求操作状态枚举
 */
public enum ResultState
{

	ADD_SUCCESS, ADD_FAIL,

	MODIFY_SUCCESS, MODIFY_FAIL,

	REMOVE_SUCCESS, REMOVE_FAIL,

	OPR_SUCCESS, OPR_FAIL

	;

}
