/*
 * Stand-in for the workflow engine client API: the columns of a task view. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.user.model;

import java.util.ArrayList;
import java.util.List;

public class ColumnListType {

    private final List<ColumnType> column = new ArrayList<ColumnType>();

    public List<ColumnType> getColumn() {
        return column;
    }
}
