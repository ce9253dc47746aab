/*
 * Stand-in for the workflow engine client API: the factory of the common model. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.common.model;

public class ObjectFactory {

    public PrincipleRefType createPrincipleRefType() {
        return new PrincipleRefType();
    }
}
