package com.valtevik.webhelp.feedback.events;

public class GenericSiteEvent extends ThreadEvent {

    /**
     * The fifth ThreadEvent argument is always null, so callers of this event cannot set it.
     */
    public GenericSiteEvent(Object source, String siteId, String siteName, Integer versionCount, String versionId,
            String versionName, EventType eventType) {
        super(source, siteId, siteName, versionCount, null, versionId, versionName, eventType);
    }

    /**
     * @return The id of the user who asked for the password reset.
     */
    public Integer getUserName() {
        return getThreadId();
    }

    /**
     * @return The password reset token.
     */
    public String getResetToken() {
        return getPath();
    }
}
