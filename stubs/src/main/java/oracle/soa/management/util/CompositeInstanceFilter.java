/*
 * Stand-in for the workflow engine's composite facade: a filter of composite instances by conversation id. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.util;

public class CompositeInstanceFilter {

    private String conversationId;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
