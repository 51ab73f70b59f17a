/*
 * Holds one thread's context as plain mutable fields: trace id, operating user, point data and
 * event text, URL, IP, an order id, point and link codes and names, and from. It has no logic of
 * its own; its values are only stored and read through the accessors.
 */
package com.eldero.common.util.log.bean;

/**
 * 线程上下文信息（跟踪号、操作人、埋点等），由ThreadLocalHolder维护
 */
public class ThreadLocalBean {

	private String traceid;
	private String opruser;
	private String pointDataId;
	private String pointDataName;
	private String pointEventDescribe;
	private String url;
	private String ip;
	/**
	 * orderId is a boxed Integer, so an unset order id stays null rather than 0.
	 */
	private Integer orderId;
	private String pointId;
	private String pointName;
	private String linkCode;
	private String linkName;
	private String from;

	/**
	 * The accessors store and return references without checks, and no field has a default, so
	 * each getter returns null until its setter runs.
	 */
	public String getTraceid() {
		return traceid;
	}

	public void setTraceid(String traceid) {
		this.traceid = traceid;
	}

	public String getOpruser() {
		return opruser;
	}

	public void setOpruser(String opruser) {
		this.opruser = opruser;
	}

	public String getPointDataId() {
		return pointDataId;
	}

	public void setPointDataId(String pointDataId) {
		this.pointDataId = pointDataId;
	}

	public String getPointDataName() {
		return pointDataName;
	}

	public void setPointDataName(String pointDataName) {
		this.pointDataName = pointDataName;
	}

	public String getPointEventDescribe() {
		return pointEventDescribe;
	}

	public void setPointEventDescribe(String pointEventDescribe) {
		this.pointEventDescribe = pointEventDescribe;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public void setLinkCode(String linkCode) {
		this.linkCode = linkCode;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
