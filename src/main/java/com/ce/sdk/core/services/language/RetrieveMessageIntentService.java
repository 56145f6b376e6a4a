/*
 * Downloads the app's display-message table for the configured client and caches it in a local
 * database. The rebuild is skipped when the server's checksum matches the one saved on the
 * previous run. onHandleIntent sends the stored checksum and reads the checksum response header.
 * Only on a mismatch does it Base64-decode and gunzip the body, empty the table and insert one row
 * per language and message key. The new checksum is saved only after that work succeeds, and each
 * run ends with one local broadcast.
 */
package com.ce.sdk.core.services.language;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;
import com.j256.ormlite.dao.Dao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RetrieveMessageIntentService extends IntentService {

    public static final String TAG = RetrieveMessageIntentService.class.getSimpleName();
    public static final String CHECKSUM_KEY = "checksum";

    public RetrieveMessageIntentService() {
        super(TAG);
    }

    /**
     * Inflates a gzip byte array and decodes the result as UTF-8, copying through a 32-byte buffer
     * until read returns -1. Input without a gzip header makes the GZIPInputStream constructor
     * throw an IOException, which reaches the generic catch in onHandleIntent.
     */
    private String decompress(byte[] inputData) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(inputData);
        GZIPInputStream gzipInputStream = new GZIPInputStream(bais,32);
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte buffer[] = new byte[32];
        int readSize;
        while( (readSize = gzipInputStream.read(buffer)) != -1) {
            sb.write(buffer,  0 , readSize);

        }
        gzipInputStream.close();
        bais.close();
        return new String(sb.toByteArray(), "UTF-8");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The preferences file and the key inside it share one name. On the first run nothing is
        // stored, so an empty checksum is sent.
        SharedPreferences pref = getSharedPreferences(CHECKSUM_KEY, Context.MODE_PRIVATE);
        String requestChecksum = pref.getString(CHECKSUM_KEY,"");
        String responseChecksum = "";

        Map<String, Object> urlVariable = new HashMap<>();
        urlVariable.put("clientId", SDKContext.getContextInstance().getClientId());
        urlVariable.put(CHECKSUM_KEY , requestChecksum);
        Intent broadcastIntent = new Intent().setAction("com.ce.sdk.services.language.broadcast_error_messages");
        try {
            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            String requestURL = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api" + "/appdisplaymessage/{clientId}?checksum={checksum}";

            Log.v(TAG, "URL:" + requestURL);
            ResponseEntity<String> response = restTemplate.getForEntity(requestURL, String.class, urlVariable);
            Log.v(TAG, response.getStatusCode().value() + " " + response.getStatusCode().name());
            String responseBody = response.getBody();
            // Set as soon as the call returns. If a later step throws, the broadcast carries both
            // this flag and is_error, so receivers must check is_error first.
            broadcastIntent.putExtra("response", true);
            // responseChecksum stays empty when the header is absent. With a stored checksum such
            // as abc, that empty value still differs, so the table is rebuilt. With nothing
            // stored, both sides are empty and the rebuild is skipped.
            if(null !=  response.getHeaders().get("incentivio-message-checksum")) {
                responseChecksum = response.getHeaders().get("incentivio-message-checksum").get(0);
                Log.d(TAG, "Response Checksum:" + responseChecksum);
            }

            // Rebuild the message table only when the server reports a different checksum.
            // The body is Base64-encoded gzip of a JSON object keyed by language, each holding message key/value pairs.
            if (!requestChecksum.equals(responseChecksum)) {
                byte[] data = Base64.decode(responseBody, Base64.DEFAULT);
                String decompressedString = decompress(data);
                ErrorMessageDb errorMessageDb = ErrorMessageDb.getErrorMessageDb(getApplicationContext());
                try {
                    // The table is emptied before parsing, so a JSON error partway through leaves
                    // it empty or partly filled. The checksum is then not saved, and the next run
                    // downloads again.
                    errorMessageDb.dropAndCreateTable();
                    Dao<ErrorMessages, Long> errorMessagesDao = errorMessageDb.getErrorMessagesDao();
                    JSONObject langObject = new JSONObject(decompressedString);
                    Iterator<String> keyIterator = langObject.keys();
                    while (keyIterator.hasNext()) {
                        String langKey = keyIterator.next();
                        JSONObject langVal = langObject.getJSONObject(langKey);
                        Iterator<String> messageKeyIterator = langVal.keys();
                        while (messageKeyIterator.hasNext()) {
                            String messageKey = messageKeyIterator.next();
                            Object messageValue = langVal.get(messageKey);
                            // Values are stored through toString, so a number 5 becomes the text 5
                            // and a nested object becomes its JSON text.
                            errorMessagesDao.create(new ErrorMessages(langKey,messageKey, messageValue.toString()));
                        }

                    }
                } finally {
                    ErrorMessageDb.releaseErrorMessageDb();
                }
            }
            // Because this runs only after the rebuild, any exception above skips it. commit
            // writes synchronously on this worker thread.
            if(null !=  response.getHeaders().get("incentivio-message-checksum")) {
                SharedPreferences.Editor prefEdit = pref.edit();
                prefEdit.putString(CHECKSUM_KEY , responseChecksum);
                prefEdit.commit();
            }

        } catch (IncentivioRestClientException ire) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ire.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", ire.getIncentivioMessage());
        }
        catch(JSONException je) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", je.getMessage());
            broadcastIntent.putExtra("exception_code", je.getLocalizedMessage());
        }
        catch (Exception e) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", e.getMessage());
            broadcastIntent.putExtra("exception_code", e.getLocalizedMessage());
        }
        // Sent once per intent on every path, under the fixed action set at the top of the method.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        Log.d(TAG, "Error message response broadcast sent");

    }
}
