/*
 * Builds HMAC-SHA256 signatures for incoming webhook events from the values the event marks as
 * signable.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class EventSigner extends HmacSigner {

    private static final String SHA3_ALGORITHM = "HmacSHA3-256";
    private static final String ALGORITHM = "HmacSHA256";

    public EventSigner(String secretKey) throws InvalidKeyException, NoSuchAlgorithmException {
        super(secretKey, ALGORITHM);
    }

    public String signEvent(WebHookEvent<?> event) {
        return sign(event.getSignableValues());
    }

}
