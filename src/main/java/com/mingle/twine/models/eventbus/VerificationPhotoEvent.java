/*
 * Carries the result of a photo verification: a verified flag, the result object and a message.
 * All three are set once in the constructor and cannot change afterwards.
 */
package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.VerificationResult;

public class VerificationPhotoEvent {
    private final boolean verified;
    private final VerificationResult verificationResult;
    private final String message;

    /**
     * The result and the message can be null, since the constructor passes them through unchecked.
     */
    public VerificationPhotoEvent(boolean verified, VerificationResult verificationResult, String message) {
        this.verified = verified;
        this.verificationResult = verificationResult;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public VerificationResult getVerificationResult() {
        return verificationResult;
    }
}
