/*
 * Loads platform.properties from the class path root when it is constructed and serves its values.
 * Both config views share this one Properties object instead of copying it.
 */
package oracle.iam.platform.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.utils.config.BPELConfig;

/**
 * The platform settings, read from platform.properties on the class path.
 */
public class Configuration {

	private final Properties settings = new Properties();

	public Configuration() {
		try (InputStream in = Configuration.class.getResourceAsStream("/platform.properties")) {
			// A missing file gives a null stream, and load then throws a NullPointerException
			// rather than the IOException caught here.
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("platform.properties cannot be read", e);
		}
	}

	/**
	 * Returns null for a name the file does not set.
	 */
	public String getSetting(String name) {
		return settings.getProperty(name);
	}

	public BPELConfig getBPELConfig() {
		return new BPELConfig(settings);
	}

	public DiscoveryConfig getDiscoveryConfig() {
		return new DiscoveryConfig(settings);
	}

	public String getLoginIdAttribute() {
		return settings.getProperty("loginIdAttribute");
	}
}
