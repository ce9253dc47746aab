package oracle.iam.platform.config;

import java.util.Properties;

/**
 * The front-end URLs under which the platform's pages are reached.
 */
public class DiscoveryConfig {

	private final Properties settings;

	public DiscoveryConfig(Properties settings) {
		this.settings = settings;
	}

	public String getOimFrontEndURL() {
		return settings.getProperty("discovery.frontEndURL");
	}

	public String getOimExternalFrontEndURL() {
		return settings.getProperty("discovery.externalFrontEndURL");
	}
}
