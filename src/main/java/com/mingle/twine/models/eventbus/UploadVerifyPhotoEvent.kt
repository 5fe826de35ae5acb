package com.mingle.twine.models.eventbus

/**
 * Posted when the verification photo upload ends; error is null on success.
 */
class UploadVerifyPhotoEvent(val error: Throwable?)
