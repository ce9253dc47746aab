/*
 * Stand-in for the workflow engine client API: the factory of the task view model. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.user.model;

public class ObjectFactory {

    public UserViewDetail createUserViewDetail() {
        return new UserViewDetail();
    }

    public ColumnListType createColumnListType() {
        return new ColumnListType();
    }

    public ColumnType createColumnType() {
        return new ColumnType();
    }
}
