package oracle.iam.platform.workflowservice;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import oracle.iam.platform.workflowservice.resources.LRB;

/**
 * The logger of the workflow service. Messages logged as message codes ("IAM-2010006") come out as
 * their text from LRB, with the parameters filled in.
 */
public final class __ {

	public static final Logger LOGGER = Logger.getLogger("oracle.iam.platform.workflowservice");

	static {
		LOGGER.setResourceBundle(new ResourceBundle() {
			@Override
			protected Object handleGetObject(String key) {
				return LRB.DEFAULT.getText(key);
			}

			@Override
			public Enumeration<String> getKeys() {
				return Collections.emptyEnumeration();
			}

			@Override
			public String getBaseBundleName() {
				return LRB.class.getName();
			}
		});
	}

	private __() {
	}
}
