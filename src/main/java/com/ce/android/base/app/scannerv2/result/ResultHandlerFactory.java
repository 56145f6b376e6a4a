/*
 * Holds a private static helper that passes a raw ZXing scan result to ResultParser to get its
 * typed parsed form; the class is never instantiated.
 */
package com.ce.android.base.app.scannerv2.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

  private ResultHandlerFactory() {
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}
