/*
 * Stand-in for the marketing SDK's entry point (Leanplum), left out of the build: its messages and
 * content come from a marketing server that can't be had here. Setting the user and updating
 * content do nothing; the inbox is kept in memory (see LeanplumInbox).
 */
package com.leanplum;

public final class Leanplum {

    private static final LeanplumInbox inbox = new LeanplumInbox();

    private Leanplum() {
    }

    public static void setUserId(String userId) {
    }

    public static void forceContentUpdate() {
    }

    public static LeanplumInbox getInbox() {
        return inbox;
    }
}
