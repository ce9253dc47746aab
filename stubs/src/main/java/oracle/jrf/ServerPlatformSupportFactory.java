/*
 * Stand-in for the application-server platform query of the host. The code here runs on no such
 * server, so it is not WebSphere.
 */
package oracle.jrf;

public class ServerPlatformSupportFactory {

    private static final ServerPlatformSupportFactory INSTANCE = new ServerPlatformSupportFactory();

    public static ServerPlatformSupportFactory getInstance() {
        return INSTANCE;
    }

    public boolean isWebSphere() throws PortabilityLayerException {
        return false;
    }
}
