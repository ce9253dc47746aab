/*
 * Stand-in for the workflow engine's composite facade: a deployed composite. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.facade;

import java.util.List;
import java.util.Map;

import oracle.soa.management.CompositeDN;

public class Composite {

    private final CompositeDN compositeDN;

    private final String partition;

    private final String deploymentTime;

    private final List<Property> properties;

    private final Map<String, Service> services;

    public Composite(CompositeDN compositeDN, String partition, String deploymentTime, List<Property> properties,
            Map<String, Service> services) {
        this.compositeDN = compositeDN;
        this.partition = partition;
        this.deploymentTime = deploymentTime;
        this.properties = properties;
        this.services = services;
    }

    /**
     * Null when the composite has no service of that name.
     */
    public Service getService(String name) {
        return services.get(name);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public CompositeDN getCompositeDN() {
        return compositeDN;
    }

    public String getPartition() {
        return partition;
    }

    public String getDeploymentTime() {
        return deploymentTime;
    }
}
