package oracle.iam.platform.utils.config;

import java.util.Properties;

/**
 * How the platform reaches the workflow engine: client type (RMI, or SOAP for any other value),
 * its URLs, the naming context factory and the engine's admin login.
 */
public class BPELConfig {

	private final Properties settings;

	public BPELConfig(Properties settings) {
		this.settings = settings;
	}

	public String getType() {
		return settings.getProperty("bpel.type");
	}

	public String getSoapUrl() {
		return settings.getProperty("bpel.soapUrl");
	}

	public String getRmiUrl() {
		return settings.getProperty("bpel.rmiUrl");
	}

	public String getFactory() {
		return settings.getProperty("bpel.factory");
	}

	public String getUserName() {
		return settings.getProperty("bpel.userName");
	}

	public String getPassword() {
		return settings.getProperty("bpel.password");
	}
}
