package com.valtevik.webhelp.feedback.events;

public class GenericSiteEvent extends ThreadEvent {

    /**
     * The fifth ThreadEvent argument is always null, so callers of this event cannot set it.
     */
    public GenericSiteEvent(Object source, String siteId, String siteName, Integer versionCount, String versionId,
            String versionName, EventType eventType) {
        super(source, siteId, siteName, versionCount, null, versionId, versionName, eventType);
    }

}
