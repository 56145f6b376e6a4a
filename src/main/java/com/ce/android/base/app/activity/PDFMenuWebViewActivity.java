/*
 * Shows the brand's PDF menu. onCreate shows a blocking progress dialog and starts an AsyncTask
 * that opens an HTTP connection to the configured URL off the main thread. The resulting stream is
 * then handed to PDFView on the main thread, and the dialog is dismissed from the view's
 * load-complete callback. The home button leaves through onBackPressed.
 */
package com.ce.android.base.app.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFMenuWebViewActivity extends CustomActionBarActivity {
    PDFView pdfView;
    ProgressDialog progressDialog;
    RetrivePDFStream retrivePDFStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_menu);

        setTitle(getResources().getString(R.string.navigation_drawer_item_pdf_menu_text));
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pdfView = (PDFView) findViewById(R.id.pdfView);

        final String PDFUrl = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPDFMenuUrl();

        showProgressDialog();
        retrivePDFStream = new RetrivePDFStream();
        retrivePDFStream.execute(PDFUrl);
    }

    /**
     * Fetches the PDF stream in the background. It returns a buffered stream only on HTTP 200; any
     * other status, or an IOException, yields null.
     */
    class RetrivePDFStream extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (IOException e) {
                return null;
            }
            return inputStream;
        }
        
        @Override
        protected void onPostExecute(InputStream inputStream) {
            // Renders from the first page with a spacing of 12 between pages and each page fitted
            // to the view width. stopProgressDialog runs once loading completes, or at once without a stream.
            if (inputStream == null) {
                stopProgressDialog();
                return;
            }
            pdfView.fromStream(inputStream)
                    .defaultPage(0)
                    .spacing(12)
                    .enableAntialiasing(true)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            stopProgressDialog();
                        }
                    })
                    .load();
        }
    }

    public void showProgressDialog() {
        // The null check keeps repeated calls from stacking dialogs. The dialog cannot be
        // cancelled, so it stays until stopProgressDialog dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void stopProgressDialog() {
        // Does nothing while the activity is finishing. Otherwise it dismisses the dialog and
        // clears the field, so showProgressDialog can build a new one.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (retrivePDFStream != null) {
            retrivePDFStream.cancel(true);
            retrivePDFStream = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button acts as back and consumes the event; other items go to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
