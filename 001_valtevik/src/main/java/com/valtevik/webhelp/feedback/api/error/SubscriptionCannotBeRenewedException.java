/*
 * Reports that a subscription cannot be renewed as HTTP 409, keeping its ID available through
 * getSubscriptionId on SubscriptionApiErrorException.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class SubscriptionCannotBeRenewedException extends SubscriptionApiErrorException {
    public SubscriptionCannotBeRenewedException(Integer subscriptionId) {
        super(HttpStatus.CONFLICT, ApiErrorCode.SUBSCRIPTION_CANNOT_BE_RENEWED,
                ApiErrorMessage.SUBSCRIPTION_CANNOT_BE_RENEWED, subscriptionId);
    }
}
