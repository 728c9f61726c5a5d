/*
 * Names the two kinds of feedback event, as returned by getType.
 */
package com.valtevik.webhelp.feedback.event;

public enum FeedbackEventType {

  NEW_MESSAGE_WAS_ADDED,

  MESSAGE_APPROVED

}
