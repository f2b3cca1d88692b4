/*
 * Stand-in for the fraud-prevention SDK's event type (Forter), which the registry doesn't serve.
 * Only the constant the app passes.
 */
package com.forter.mobile.fortersdk.models;

public enum TrackType {
    TAP
}
