/*
 * Stand-in for the workflow engine client API: the labels of one type with their uses. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.runtimeconfig.model;

import java.util.ArrayList;
import java.util.List;

public class AttributeLabelUsageList {

    private final List<LabelUsages> attributeLabelUsages = new ArrayList<LabelUsages>();

    public List<LabelUsages> getAttributeLabelUsages() {
        return attributeLabelUsages;
    }
}
