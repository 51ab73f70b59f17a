/*
 * Keeps per-thread logging context in a lazily created ThreadLocalBean and copies most of it into
 * the SLF4J MDC so log patterns can print it. Each setter follows the same steps: fetch or create
 * the bean through getThreadLocal, change one field, store the bean back, and put the value under
 * the matching MDC key. setUrl and setIp update only the bean. A trace id is created on demand by
 * createTraceId, getTraceId and setThreadLocal. clearLocal drops the bean and all ten MDC keys
 * together.
 */
package com.eldero.common.util.log;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.bean.ThreadLocalBean;

import org.slf4j.MDC;

public class ThreadLocalHolder {
	// 日志位置 traceid
	public static final String TRACEID_NAME = "traceid";
	// 用户名
	public static final String OPR_USER_NAME = "opruser";
	// 推送数据id
	public static final String POINT_DATA_ID = "pointDataId";
	// 事件描述
	public static final String POINT_EVENT_DESCRIBE = "pointEventDescribe";
	// 推送的url表名
	public static final String POINT_DATA_NAME = "pointDataName";
	// 本地名称
	public static final String POINT_NAME = "pointName";
	// 本地ID
	public static final String POINT_ID = "pointId";
	// 远端编码
	public static final String LINK_CODE = "linkCode";
	// 远端名称
	public static final String LINK_NAME = "linkName";
	//  来自异步还是日志
	public static final String FROM = "from";

	/**
	 * Values stay on the thread across calls until clearLocal removes the bean.
	 */
	private static final ThreadLocal<ThreadLocalBean> LOCAL = new ThreadLocal<ThreadLocalBean>();

	/**
	 * 根据bean填充，为空则保持原有状态，非空则覆盖
	 */
	public static void setThreadLocal(ThreadLocalBean bean) {
		ThreadLocalBean lo = getThreadLocal();
		// A null bean only guarantees a trace id. A non-null bean's trace id is never copied, and
		// no id is generated on that path.
		if (bean == null) {
			// 如果没有traceid,生成traceid
			if (StringUtil.isEmpty(lo.getTraceid())) {
				lo.setTraceid(StringUtil.getUUIDString());
			}
		}
		// 参数非空的值才覆盖
		else {
			// Only non-empty values overwrite, so an empty field cannot clear a stored value, and
			// fields other than these six are not copied.
			if (StringUtil.isNotEmpty(bean.getOpruser())) {
				lo.setOpruser(bean.getOpruser());
			}
			if (StringUtil.isNotEmpty(bean.getPointDataId())) {
				lo.setPointDataId(bean.getPointDataId());
			}
			if (StringUtil.isNotEmpty(bean.getUrl())) {
				lo.setUrl(bean.getUrl());
			}
			if (StringUtil.isNotEmpty(bean.getIp())) {
				lo.setIp(bean.getIp());
			}
			if(StringUtil.isNotEmpty(bean.getPointDataName())){
				lo.setPointDataName(bean.getPointDataName());
			}
			if(StringUtil.isNotEmpty(bean.getPointEventDescribe())){
				lo.setPointEventDescribe(bean.getPointEventDescribe());
			}
		}

		// Only five keys are refreshed here; url and ip live only in the bean.
		MDC.put(TRACEID_NAME, lo.getTraceid());
		MDC.put(OPR_USER_NAME, lo.getOpruser());
		MDC.put(POINT_DATA_ID, lo.getPointDataId());
		MDC.put(POINT_EVENT_DESCRIBE, lo.getPointEventDescribe());
		MDC.put(POINT_DATA_NAME, lo.getPointDataName());

		LOCAL.set(lo);
	}

	/**
	 * 创建追踪号--追踪号随线程来随线程去
	 */
	public static void createTraceId(String uuid) {
		ThreadLocalBean bean = getThreadLocal();
		boolean isEmpty = StringUtil.isEmpty(uuid);
		// An empty uuid keeps an existing id and generates one only when none is stored, while a
		// non-empty uuid always replaces it.
		if (isEmpty) {
			// 如果没有traceid,生成traceid
			if (StringUtil.isEmpty(bean.getTraceid())) {
				bean.setTraceid(StringUtil.getUUIDString());
			}
		} else {
			bean.setTraceid(uuid);
		}
		LOCAL.set(bean);
		MDC.put(TRACEID_NAME, LOCAL.get().getTraceid());
	}

	/**
	 * 设置线程局部的用户
	 */
	public static void setLocalOprUser(String opruser) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setOpruser(opruser);
		LOCAL.set(bean);
		MDC.put(OPR_USER_NAME, opruser);
	}

	/**
	 * 获取traceid,没有直接创建，有直接返回
	 */
	public static String getTraceId() {
		// Calling createTraceId(null) first makes sure an id is stored before it is read.
		createTraceId(null);
		return getThreadLocal().getTraceid();
	}

	/**
	 * 设置本地url
	 */
	public static void setUrl(String url) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setUrl(url);
		LOCAL.set(bean);
	}

	/**
	 * 设置本地ip
	 */
	public static void setIp(String ip) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setIp(ip);
		LOCAL.set(bean);
	}

	/**
	 * 获取顺序号
	 */
	public static int getOrder() {
		// Per-thread counter starting at 1: the first call returns 1 and stores 2, the next
		// returns 2. It restarts only after clearLocal removes the bean.
		ThreadLocalBean bean = getThreadLocal();
		Integer orderId = bean.getOrderId();
		if (orderId == null) {
			orderId = 1;
		}
		int result = orderId;
		orderId = orderId + 1;
		bean.setOrderId(orderId);
		LOCAL.set(bean);
		return result;
	}

	/**
	 * 设置该次推送id
	 */
	public static void setPointDataId(String pointDataId) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setPointDataId(pointDataId);
		LOCAL.set(bean);
		MDC.put(POINT_DATA_ID,pointDataId);
	}

	/**
	 * 设置事件描述
	 */
	public static void setPointEventDescribe(String pointEventDescribe) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setPointEventDescribe(pointEventDescribe);
		LOCAL.set(bean);
		MDC.put(POINT_EVENT_DESCRIBE,pointEventDescribe);
	}

	/**
	 * 设置推送的url表
	 */
	public static void setPointDataName(String pointDataName) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setPointDataName(pointDataName);
		LOCAL.set(bean);
		MDC.put(POINT_DATA_NAME,pointDataName);
	}

	/**
	 * 设置本地名称
	 */
	public static void setPointName(String pointName) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setPointName(pointName);
		LOCAL.set(bean);
		MDC.put(POINT_NAME,pointName);
	}
	/**
	 * 设置本地id
	 */
	public static void setPointId(String pointId) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setPointId(pointId);
		LOCAL.set(bean);
		MDC.put(POINT_ID,pointId);
	}


	/**
	 * 设置远端编码
	 */
	public static void setLinkCode(String linkCode) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setLinkCode(linkCode);
		LOCAL.set(bean);
		MDC.put(LINK_CODE,linkCode);
	}

	/**
	 * 设置远端名称
	 */
	public static void setLinkName(String linkName) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setLinkName(linkName);
		LOCAL.set(bean);
		MDC.put(LINK_NAME,linkName);
	}

	/**
	 * 设置来源，是异步还是日志同步
	 */
	public static void setFrom(String from) {
		ThreadLocalBean bean = getThreadLocal();
		bean.setFrom(from);
		LOCAL.set(bean);
		MDC.put(FROM,from);
	}

	/**
	 * 获取线程bean，为空，直接创建
	 */
	public static ThreadLocalBean getThreadLocal() {
		// Lazy creation means no getter or setter ever sees a null bean.
		if (LOCAL.get() == null) {
			ThreadLocalBean bean = new ThreadLocalBean();
			LOCAL.set(bean);
		}
		return LOCAL.get();
	}

	/**
	 * 清除线程局部变量及MDC中的值
	 */
	public static void clearLocal() {
		// Removing the bean resets the order counter and trace id for the next use on this thread.
		LOCAL.remove();
		MDC.remove(TRACEID_NAME);
		MDC.remove(OPR_USER_NAME);
		MDC.remove(POINT_DATA_ID);
		MDC.remove(POINT_EVENT_DESCRIBE);
		MDC.remove(POINT_DATA_NAME);
		MDC.remove(POINT_NAME);
		MDC.remove(POINT_ID);
		MDC.remove(LINK_CODE);
		MDC.remove(LINK_NAME);
		MDC.remove(FROM);
	}

}
