/*
 * Stand-in for the workflow engine client API: a task with its payload. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.task.model;

import org.w3c.dom.Element;

public class Task extends TaskType {

    private final Element payload;

    public Task(String title, String taskDefinitionId, String identificationKey,
            SystemAttributesType systemAttributes, Element payload) {
        super(title, taskDefinitionId, identificationKey, systemAttributes);
        this.payload = payload;
    }

    public Element getPayloadAsElement() {
        return payload;
    }
}
