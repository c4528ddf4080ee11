/*
 * Stand-in for the RongCloud chat SDK (conversation model): a private chat's target and title.
 */
package io.rong.imlib.model;

public class Conversation {

    private final String targetId;
    private final String conversationTitle;

    public Conversation(String targetId, String conversationTitle) {
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }
}
