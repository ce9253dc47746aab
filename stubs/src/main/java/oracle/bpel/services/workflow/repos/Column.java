/*
 * Stand-in for the workflow engine client API: a task column that a predicate tests. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.repos;

public class Column {

    private final String columnName;

    private Column(String columnName) {
        this.columnName = columnName;
    }

    public static Column getColumn(String columnName) {
        return new Column(columnName);
    }

    public String getColumnName() {
        return columnName;
    }
}
