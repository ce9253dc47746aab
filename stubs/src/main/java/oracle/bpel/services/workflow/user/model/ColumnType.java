/*
 * Stand-in for the workflow engine client API: a column of a task view. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.user.model;

public class ColumnType {

    private String columnName;

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
}
