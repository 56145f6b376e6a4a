package com.ce.android.base.app.scannerv2;

import com.ce.android.base.app.fragment.BaseFragment;
import com.google.zxing.Result;

/**
 * Base of the scanning screens. The camera is a device: whatever decodes a code hands it to
 * handleResult, which passes it to the callback the screen has set.
 */
public abstract class BarCodeScannerFragment extends BaseFragment {

    private IResultCallback mCallBack;

    public void setmCallBack(IResultCallback callBack) {
        this.mCallBack = callBack;
    }

    public void handleResult(Result rawResult) {
        if (mCallBack != null && rawResult != null) {
            mCallBack.result(rawResult);
        }
    }

    public interface IResultCallback {
        void result(Result result);
    }
}
