/*
 * Stand-in for the workflow engine's composite facade: the factory of locators. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.facade;

import java.util.Hashtable;

import javax.naming.AuthenticationException;

import standin.engine.Engine;

public class LocatorFactory {

    /**
     * Logs in with the principal and credentials of the environment.
     */
    public static Locator createLocator(Hashtable<String, String> environment) throws AuthenticationException {
        if (!Engine.get().isAdmin(environment.get("java.naming.security.principal"),
                environment.get("java.naming.security.credentials"))) {
            throw new AuthenticationException("Wrong user name or password");
        }
        return new Locator();
    }
}
