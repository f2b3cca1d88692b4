/*
 * Stand-in for a message of the marketing SDK's inbox (Leanplum), left out of the build: see
 * LeanplumInbox. Messages are made by LeanplumInbox.addMessage.
 */
package com.leanplum;

public class LeanplumInboxMessage {

    private final LeanplumInbox inbox;
    private final String title;
    private volatile boolean read;

    LeanplumInboxMessage(LeanplumInbox inbox, String title) {
        this.inbox = inbox;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }

    public void read() {
        read = true;
    }

    public void remove() {
        inbox.remove(this);
    }
}
