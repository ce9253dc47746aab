/*
 * Stand-in for the workflow engine client API: the list of task views. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.bpel.services.workflow.user.model;

import java.util.ArrayList;
import java.util.List;

public class UserViewList {

    private final List<ViewSummaryType> view = new ArrayList<ViewSummaryType>();

    public List<ViewSummaryType> getView() {
        return view;
    }
}
