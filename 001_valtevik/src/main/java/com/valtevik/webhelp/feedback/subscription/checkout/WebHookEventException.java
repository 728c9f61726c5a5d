/*
 * Checked exception carrying the webhook event that failed and a flag marking the failure as
 * fatal, which validate() sets for missing parameters.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

public class WebHookEventException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Both fields are transient, so a deserialized exception has a null event and a fatal flag of
     * false.
     */
    private transient WebHookEvent<?> event;
    private transient boolean fatal;

    public WebHookEventException(WebHookEvent<?> event, String message, boolean isFatal) {
        super(message);
        this.event = event;
        fatal = isFatal;
    }

    public WebHookEventException(WebHookEvent<?> event, String message, boolean isFatal, Throwable cause) {
        super(message, cause);
        this.event = event;
        fatal = isFatal;
    }

    public WebHookEvent<?> getEvent() {
        return event;
    }

    public boolean isFatal() {
        return fatal;
    }
}
