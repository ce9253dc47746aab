/*
 * Stand-in for the workflow engine client API: where the pages of a task are shown. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

public class TaskDisplayInfoType {

    private String applicationName;

    private String hostname;

    private String httpPort;

    private String httpsPort;

    private String uri;

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public void setHttpsPort(String httpsPort) {
        this.httpsPort = httpsPort;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
