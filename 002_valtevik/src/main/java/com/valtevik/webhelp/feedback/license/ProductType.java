/*
 * Lists the licensed product components, each tied to a fixed display name returned by
 * getDisplayName.
 */
package com.valtevik.webhelp.feedback.license;

/**
 * A licensed product component.
 */
public enum ProductType {
    FEEDBACK_CORE("Feedback"),
    AI_ASSISTANT("AI-Assistant");

    private String displayName;

    ProductType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
