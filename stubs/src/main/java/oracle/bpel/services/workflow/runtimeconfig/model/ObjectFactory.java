/*
 * Stand-in for the workflow engine client API: the factory of the runtime configuration model. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

public class ObjectFactory {

    public AttributeLabel createAttributeLabel() {
        return new AttributeLabel();
    }

    public PayloadMapping createPayloadMapping() {
        return new PayloadMapping();
    }

    public TaskDisplayInfoType createTaskDisplayInfo() {
        return new TaskDisplayInfoType();
    }
}
