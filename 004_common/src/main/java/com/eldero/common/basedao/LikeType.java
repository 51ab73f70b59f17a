package com.eldero.common.basedao;

/**
 * like用法类型 LR: 两边都加%
 * 
 * L：左边加%
 * 
 * R：右边加%
 * 
 * 
 */
public enum LikeType {
	/**
	 * LR wraps the value in % on both sides, L only on the left, R only on the right.
	 */
	LR, L, R
}
