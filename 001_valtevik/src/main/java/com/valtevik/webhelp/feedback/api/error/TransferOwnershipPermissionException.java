/*
 * Rejects an ownership transfer for lacking permission with HTTP 403; every caller must supply the
 * message because there is no default constructor.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class TransferOwnershipPermissionException extends ApiErrorException {

    public TransferOwnershipPermissionException(ApiErrorMessage message) {
        super(HttpStatus.FORBIDDEN, ApiErrorCode.TRANSFER_OWNERSHIP_INVALID_PERMISSION, message);
    }

}
