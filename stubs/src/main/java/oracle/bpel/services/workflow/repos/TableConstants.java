/*
 * Stand-in for the workflow engine client API: the columns of the task table. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.repos;

public class TableConstants {

    public static final Column WFTASK_IDENTIFICATIONKEY_COLUMN = Column.getColumn("identificationKey");

    public static final Column WFTASK_STATE_COLUMN = Column.getColumn("state");

    public static final Column WFTASK_TASKDEFINITIONNAME_COLUMN = Column.getColumn("taskDefinitionName");
}
