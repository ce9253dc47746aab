/*
 * Stand-in for the workflow engine's composite facade: an instance of a composite. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.facade;

import standin.engine.Engine;

/**
 * State 0 is running, 1 completed, 2 aborted.
 */
public class CompositeInstance {

    private static final String[] STATUS = {"running", "completed", "aborted"};

    private final String conversationId;

    private int state;

    public CompositeInstance(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void abort() throws Exception {
        Engine.get().abort(this);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStatus() {
        return STATUS[state];
    }
}
