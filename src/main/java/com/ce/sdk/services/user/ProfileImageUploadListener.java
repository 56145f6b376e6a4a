package com.ce.sdk.services.user;

public interface ProfileImageUploadListener {
    /**
     * This method is invoked when the SDK's application successfully uploads and updates the profile image
     * @param serverMessage The response string received for the upload.
     */
    void onImageUploadSuccess(String serverMessage);

    /**
     * This method is invoked in the case of an error while uploading or updating the profile image
     */
    void OnImageUploadError();
}
