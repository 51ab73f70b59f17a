/*
 * Shared initial capacities for maps and collections, both 16 (1 << 4).
 */
package com.eldero.common;

/**
 * 这里是存放全局常量的地方
 *
 */
public class Constants {

	public static final int MAP_INIT_SIZE = 1 << 4;//Map初始大小

	public static final int COLLECTION_INIT_SIZE = 1 << 4;//集合初始大小
}
