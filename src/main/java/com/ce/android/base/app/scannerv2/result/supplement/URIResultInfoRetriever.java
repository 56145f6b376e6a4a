/*
 * Follows HTTP redirects from a scanned URI and shows each hop as supplemental info. The
 * constructor reads the localized redirect label once. retrieveSupplementalInfo then calls
 * HttpHelper.unredirect repeatedly and passes each new target to the base class's append.
 */
package com.ce.android.base.app.scannerv2.result.supplement;

import android.content.Context;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.scannerv2.HttpHelper;
import com.ce.android.base.app.scannerv2.history.HistoryManager;
import com.google.zxing.client.result.URIParsedResult;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

final class URIResultInfoRetriever extends SupplementalInfoRetriever {

  private static final int MAX_REDIRECTS = 5;

  private final URIParsedResult result;
  private final String redirectString;

  URIResultInfoRetriever(TextView textView,
      URIParsedResult result,
      HistoryManager historyManager,
      Context context) {
    super(textView, historyManager);
    this.redirectString = context.getString(R.string.msg_redirect);
    this.result = result;
  }

  @Override
  void retrieveSupplementalInfo() throws IOException {
    URI oldURI;
    try {
      // If the scanned text is not a valid URI, the method returns without appending anything.
      oldURI = new URI(result.getURI());
    } catch (URISyntaxException e) {
      // Give up
      return;
    }

    URI newURI = HttpHelper.unredirect(oldURI);
    // The loop stops once unredirect returns the same URI or after five hops. For example, A→B→B
    // appends one line for B and then stops.
    for (int i = 0; i < MAX_REDIRECTS && !oldURI.equals(newURI); i++) {
      append(result.getDisplayResult(),
          null,
          new String[]{ redirectString + " : " + newURI },
          newURI.toString());
      oldURI = newURI;
      newURI = HttpHelper.unredirect(oldURI);
    }

  }

}
