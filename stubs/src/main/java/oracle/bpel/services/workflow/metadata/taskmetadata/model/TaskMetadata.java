/*
 * Stand-in for the workflow engine client API: the metadata of a deployed human task. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.metadata.taskmetadata.model;

public class TaskMetadata {

    private final String id;

    private final String domainId;

    private final String name;

    private final String compositeVersion;

    public TaskMetadata(String id, String domainId, String name, String compositeVersion) {
        this.id = id;
        this.domainId = domainId;
        this.name = name;
        this.compositeVersion = compositeVersion;
    }

    public String getId() {
        return id;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getName() {
        return name;
    }

    public String getCompositeVersion() {
        return compositeVersion;
    }
}
