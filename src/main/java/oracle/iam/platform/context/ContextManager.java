package oracle.iam.platform.context;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * The user the current call runs for: the JAAS Subject the host runs the call under.
 */
public class ContextManager {

	/**
	 * Returns the name of the subject's first principal, or null when the call runs for no user.
	 */
	@SuppressWarnings("removal")
	public static String getJAASUser() {
		Subject subject = Subject.getSubject(AccessController.getContext());
		if (subject == null) {
			return null;
		}
		Iterator<Principal> principals = subject.getPrincipals().iterator();
		return principals.hasNext() ? principals.next().getName() : null;
	}

	/**
	 * The platform's user login, which is the login the user signed in with.
	 */
	public static String getOIMUser() {
		return getJAASUser();
	}
}
