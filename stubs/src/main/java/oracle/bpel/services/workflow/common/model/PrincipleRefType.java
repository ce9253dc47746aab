/*
 * Stand-in for the workflow engine client API: a reference to a user. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.common.model;

public class PrincipleRefType {

    private String name;

    private String realm;

    public void setName(String name) {
        this.name = name;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }
}
