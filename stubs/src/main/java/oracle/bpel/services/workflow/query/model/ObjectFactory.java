/*
 * Stand-in for the workflow engine client API: the factory of the query model. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.query.model;

public class ObjectFactory {

    public TaskPredicateType createTaskPredicateType() {
        return new TaskPredicateType();
    }
}
