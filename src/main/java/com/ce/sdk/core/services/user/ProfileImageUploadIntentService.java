/*
 * Uploads an image picked by the user as a multipart form on a worker thread and broadcasts the
 * text the server returns. The image is read fully into memory from its content Uri, wrapped as a
 * named file part, and posted with the authenticated RestTemplate, and the reply string is passed
 * on under profile_image_response. The client id from the shared context fills a url variable of
 * the upload path. Every failure, including a server error, is reported only as is_error, with no
 * code or message.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.RestTemplateFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Service to upload the profile image picked by the user; broadcasts the stored image url.
 */
public class ProfileImageUploadIntentService extends IntentService {
	private static final String TAG = ProfileImageUploadIntentService.class.getSimpleName();

	public ProfileImageUploadIntentService() {
		super(ProfileImageUploadIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Uri imageUri = intent.getParcelableExtra("extra_image_uri");
		Intent resultIntent = new Intent().setAction(Constants.BROADCAST_ACTION_PROFILE_IMAGE_UPLOAD);
		try {
			// The whole image is buffered in memory, 8192 bytes per read, because the multipart
			// part below is built from a byte array, so the heap must hold the full image.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// try-with-resources closes the stream even when reading fails; the loop ends when
			// read returns -1 at the end of the stream.
			try (InputStream in = getContentResolver().openInputStream(imageUri)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, len);
				}
			}
			// Final so that the anonymous resource below can return it as the part's file name.
			final String fileName = imageUri.getLastPathSegment();
			MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
			// getFilename is overridden because a ByteArrayResource has no file name of its own;
			// without it the part would carry no filename in its header.
			body.add("file", new ByteArrayResource(bytes.toByteArray()) {
				@Override
				public String getFilename() {
					return fileName;
				}
			});
			HttpHeaders headers = new HttpHeaders();
			// The multipart content type makes the form converter encode the map as a multipart
			// body with a boundary.
			headers.setContentType(MediaType.MULTIPART_FORM_DATA);

			RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
			// Only the base url is prefixed, and the API path from getBaseApiName is not added, so
			// UPLOAD_IMAGE holds the rest of the path.
			String url = SDKContext.getContextInstance().getBaseUrl() + Constants.UPLOAD_IMAGE;
			Map<String, String> uriParams = new HashMap<>();
			// Map entries fill url variables by name, so this key has to match the placeholder
			// name in the upload path.
			uriParams.put("clientId", SDKContext.getContextInstance().getClientId());
			Log.d(TAG, "Profile image upload url : " + url);
			String imageUrl = restTemplate.postForObject(url, new HttpEntity<>(body, headers), String.class, uriParams);
			resultIntent.putExtra("profile_image_response", imageUrl);
		} catch (Exception e) {
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
			resultIntent.putExtra("is_error", true);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
