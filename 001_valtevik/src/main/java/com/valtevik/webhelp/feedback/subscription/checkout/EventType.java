/*
 * Kinds of webhook event; the LCN kind is the one LcnEvent reports.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

public enum EventType {
    LCN, IPN
}
