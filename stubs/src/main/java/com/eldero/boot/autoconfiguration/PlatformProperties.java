package com.eldero.boot.autoconfiguration;

/**
 * Stand-in for the platform settings bean of the maker's boot product
 * (com.eldero.boot.autoconfiguration), which is not part of this library. Holds only what
 * ConfigManager reads: the comma-separated config names that are not given a profile suffix.
 * The application declares it as a bean and sets the value (the boot product binds it from its
 * properties).
 */
public class PlatformProperties {
	private String ignoreProfileConfigs;

	public String getIgnoreProfileConfigs() {
		return ignoreProfileConfigs;
	}

	public void setIgnoreProfileConfigs(String ignoreProfileConfigs) {
		this.ignoreProfileConfigs = ignoreProfileConfigs;
	}
}
