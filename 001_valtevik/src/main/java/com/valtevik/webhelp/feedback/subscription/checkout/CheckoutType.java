/*
 * Enum of checkout modes, each carrying the string code returned by getValue.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

public enum CheckoutType {
    ONE_PAGE_CHECKOUT_WITH_REVIEW("1"),
    ONE_PAGE_CHECKOUT_WITHOUT_REVIEW("2");

    private String value;

    CheckoutType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
}
