/*
 * Stand-in for the marketing SDK's inbox (Leanplum), left out of the build: its messages come from
 * a marketing server that can't be had here. This inbox is kept in memory: a run or a test adds
 * messages with addMessage; reading and removing work on it.
 */
package com.leanplum;

import java.util.ArrayList;
import java.util.List;

public class LeanplumInbox {

    private final List<LeanplumInboxMessage> messages = new ArrayList<>();

    LeanplumInbox() {
    }

    /** The stand-in's own call: adds an unread message at the end of the inbox. */
    public synchronized LeanplumInboxMessage addMessage(String title) {
        LeanplumInboxMessage message = new LeanplumInboxMessage(this, title);
        messages.add(message);
        return message;
    }

    /** A copy of the messages, in the order they were added. */
    public synchronized List<LeanplumInboxMessage> allMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int count() {
        return messages.size();
    }

    public synchronized int unreadCount() {
        int unread = 0;
        for (LeanplumInboxMessage message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    synchronized void remove(LeanplumInboxMessage message) {
        messages.remove(message);
    }
}
