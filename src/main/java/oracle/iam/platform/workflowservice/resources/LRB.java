package oracle.iam.platform.workflowservice.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The message texts of the workflow service, read from LRB.properties beside this class. A code may
 * be given with or without its "IAM-" prefix; a code with no text is returned as it is.
 */
public class LRB {

	public static final LRB DEFAULT = new LRB();

	private final Properties texts = new Properties();

	private LRB() {
		try (InputStream in = LRB.class.getResourceAsStream("LRB.properties")) {
			texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("LRB.properties cannot be read", e);
		}
	}

	/**
	 * Returns the text of the code, or null when it has none.
	 */
	public String getText(String code) {
		String text = texts.getProperty(code);
		return text != null ? text : texts.getProperty("IAM-" + code);
	}

	public String getString(String code) {
		return getString(code, null);
	}

	public String getString(String code, Object[] params) {
		String text = getText(code);
		if (text == null) {
			return code;
		}
		return params == null ? text : MessageFormat.format(text, params);
	}
}
