/*
 * Mutable holder for a result string alongside skey and pubKey strings. Each field stays null
 * until its setter is called.
 */
package com.eldero.common.util.security;

public class DualEncodeResult {

	private String result;

	private String skey;

	private String pubKey;

	public String getResult() {
		return this.result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSkey() {
		return this.skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public String getPubKey() {
		return this.pubKey;
	}

	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}

}
