/*
 * Shows the current store's external delivery links as a list of buttons. Links come from
 * ExternalLinksService, which is bound lazily. The first call to getExternalLinks only binds the
 * service, and onServiceConnected stores it, registers externalLinksListener and calls
 * getExternalLinks again, which now sends the request under a progress dialog. The result arrives
 * through the listener: loadLinks fills the RecyclerView or shows an error, and every path stops
 * the progress dialog. The host activity is always cast to OrdersTabActivity, and onDestroy
 * unbinds the service.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.ExternalLinkAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.externallinks.ExternalLinksResponse;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.externallinks.ExternalLinksListener;
import com.ce.sdk.services.externallinks.ExternalLinksService;
import com.ce.sdk.util.LocalBinder;

public class ExternalDeliveryFragment extends OrdersBaseFragment{

    private static final String TAG = ExternalDeliveryFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView buttonsRecyclerView;
    /**
     * Both callbacks close the progress dialog opened in getExternalLinks before showing a list or
     * an error.
     */
    private ExternalLinksListener externalLinksListener = new ExternalLinksListener() {
        @Override
        public void onExternalLinksSuccess(ExternalLinksResponse response) {
            loadLinks(response);
        }

        @Override
        public void onExternalLinksError(IncentivioException iException) {
            ((OrdersTabActivity)getActivity()).stopProgressDialogOrderTab();
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, iException.getErrorDescription(getActivity()));
        }
    };

    //bound external links service
    private ExternalLinksService externalLinksService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            externalLinksService = ((LocalBinder<ExternalLinksService>) binder).getService();
            if(externalLinksService!=null) {
                externalLinksService.setExternalLinkListener(externalLinksListener);
            }
            // The service field is now set, so this second call skips binding and issues the
            // actual request.
            getExternalLinks();
        }

        public void onServiceDisconnected(ComponentName className) {
            externalLinksService = null;
        }
    };

    @Override
    protected void onOrderTimeProgressListener(boolean isClicked) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, but the RecyclerView is looked up and
        // given a new layout manager on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.delivery_external_link_fragment, container, false);
        }
        TextView txtDeliveryExternalLink = (TextView) rootView.findViewById(R.id.delivery_external_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), txtDeliveryExternalLink, TextViewUtils.TextViewTypes.LABELS);

        buttonsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_external_link_buttons);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        buttonsRecyclerView.setLayoutManager(layoutManager);

        // Each view creation asks for the links again; before the service is bound, this call only
        // starts the bind.
        getExternalLinks();
        return rootView;
    }

    private void getExternalLinks() {
        // show progress dialog
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (externalLinksService != null) {
                try {
                    ((OrdersTabActivity) getActivity()).showProgressDialogOrderTab(getString(R.string.prog_title_get_external_links));

                    externalLinksService.getExternalLinks(
                            IncentivioAplication.getIncentivioAplicationInstance().getClientID(), getStore().getStoreId());

                } catch (IncentivioException e) {
                    Log.d(TAG, "Exception Occurred:" + e.getMessage());
                    ((OrdersTabActivity) getActivity()).stopProgressDialogOrderTab();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // BIND_AUTO_CREATE starts the service if it is not running, and the request waits
                // until onServiceConnected fires.
                Intent i = new Intent(getActivity(), ExternalLinksService.class);
                getActivity().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private void loadLinks(ExternalLinksResponse response) {
        // A null response, a null link list and an empty list all lead to the error alert instead
        // of the list.
        if(response != null && response.getExternalLinks() != null && !response.getExternalLinks().isEmpty()) {
            ExternalLinkAdapter adapter = new ExternalLinkAdapter(getActivity(), response.getExternalLinks());
            buttonsRecyclerView.setHasFixedSize(true);
            buttonsRecyclerView.setAdapter(adapter);
            ((OrdersTabActivity)getActivity()).stopProgressDialogOrderTab();
            // The broadcast goes out right after the list is shown. On the error path it is sent
            // only when the user taps the alert's button.
            sendBroadcast();
        }else{
            ((OrdersTabActivity)getActivity()).stopProgressDialogOrderTab();
            CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                @Override
                public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType dialogType) {
                    sendBroadcast();
                }
            }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, "No delivery links available.");
        }
    }

    @Override
    protected void onCheckAvailabilityReceived(OrderAvailabilityResponse response){

    }

    @Override
    public void onDestroy() {
        // unbindService throws IllegalArgumentException when the connection was never bound, for
        // example when no network was ever available. The exception is logged so destruction still
        // reaches super.onDestroy.
        try {
            getActivity().unbindService(serviceConnection);
        }catch (Exception e){
            Log.d(TAG,"Exception Occurred:"+e.getMessage());
        }
        super.onDestroy();
    }
}
