/*
 * Stand-in for the workflow engine client API: the values of an in-list clause. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.query.model;

import java.util.ArrayList;
import java.util.List;

public class ValueListType {

    private final List<String> values;

    public ValueListType(List<String> values) {
        this.values = new ArrayList<String>(values);
    }

    public List<String> getValue() {
        return values;
    }
}
