/*
 * String constants for the request paths of the checkout flow: the subscribe, renew and upgrade
 * pages, the return path matching each of them, and a thank-you page.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

public class CheckoutPaths {
    // return paths
    public static final String SUBSCRIBE_RETURN_PATH = "/checkout/return/subscribe";
    public static final String RENEW_RETURN_PATH = "/checkout/return/renew";
    public static final String UPGRADE_RETURN_PATH = "/checkout/return/upgrade";
    
    // checkout paths
    public static final String SUBSCRIBE_PATH = "/checkout/subscribe";
    public static final String RENEW_PATH = "/checkout/renew";
    public static final String UPGRADE_PATH = "/checkout/upgrade";
    
    public static final String THANK_YOU_PATH = "/checkout/thank-you";

    // private constructor
    private CheckoutPaths() {}
}
