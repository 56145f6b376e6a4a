/*
 * Shows the user's delivery addresses in a list and opens a dialog fragment to add a new address
 * or edit a tapped one. Addresses come from a bound AddressesService. getAddressesList binds the
 * service if it is not yet connected, and the connection callback registers this activity as the
 * listener and repeats the fetch. The service answers through onAddressListServiceSuccess or
 * onAddressListError, which close the progress dialog and rebuild the adapter from addressesList.
 * The fetch runs again on every resume and every time the add/edit fragment is dismissed, so the
 * list shows the latest changes.
 */
package com.ce.android.base.app.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.AddressesAdaptor;
import com.ce.android.base.app.fragment.AddNewAddressFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.libraries.places.api.Places;

import java.util.List;

/**
 * This class is used for displaying the user's delivery addresses list.
 */

public class AddressesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AddressesListener, AddNewAddressFragment.DismissListener {

    private static final String TAG = AddressesActivity.class.getSimpleName();
    /**
     * Non-null only while a dialog is on screen. showProgressDialog builds one only when this is
     * null, and stopProgressDialog resets it, so repeated fetches never stack dialogs.
     */
    ProgressDialog progressDialog;
    private ListView addressesListView;
    /**
     * Last list delivered by the service. It stays null until the first successful fetch, and it
     * is handed with a position to the edit fragment.
     */
    private List<Address> addressesList;
    private AddressesService addressesService;

    /**
     * The first bind is made by getAddressesList when the service is still null. This callback
     * then finishes the fetch that could not run before binding.
     */
    private ServiceConnection getAddressesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            addressesService = (AddressesService) ((LocalBinder) service).getService();
            if (addressesService != null) {
                addressesService.setAddressesListener(AddressesActivity.this);
                // Retries the request now that the service exists. Without this, the first call
                // from onResume would only bind and never load the list.
                getAddressesList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so the next getAddressesList binds again instead of calling a service that
            // is gone.
            addressesService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_addresses_layout_card);
        setUpActionBar();
        LinearLayout surfaceContainer = (LinearLayout)findViewById(R.id.main_linear_layout);
        CommonUtils.setupSurface(surfaceContainer, this);

        addressesListView = (ListView) findViewById(R.id.addresses_list_view);
        addressesListView.setOnItemClickListener(this);
        Button addNewAddressBtn = (Button) findViewById(R.id.my_addresses_button);
        addNewAddressBtn.setOnClickListener(this);
        CommonUtils.setTextViewStyle(this, addNewAddressBtn, TextViewUtils.TextViewTypes.BUTTON);
        String placesApiKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPlacesApiKey();
        // A missing or empty brand key skips Places setup and only logs a debug message.
        if (placesApiKey != null && !placesApiKey.isEmpty()) {
            // Places is initialized once per process, so a later instance of this screen leaves
            // the existing setup in place.
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), placesApiKey);
            }
        } else {
            Log.d(TAG, getString(R.string.error_message_places_api_key_empty));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first start, where it only binds the service and the
        // fetch follows in onServiceConnected.
        getAddressesList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        try {
            // unbindService throws IllegalArgumentException for a connection that was never bound,
            // for example when the device was offline for the whole visit. The exception is caught
            // and logged.
            unbindService(getAddressesServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * Setup action bar with back button.
     */
    private void setUpActionBar() {
        setTitle(getString(R.string.title_activity_my_addresses));

        // Looks up the platform's "up" view by name. A result of 0 means it does not exist, so the
        // custom back image is applied only when the view is found.
        int id = Resources.getSystem().getIdentifier("up", "id", "android");
        if (id > 0) {
            ImageView up = (ImageView) findViewById(id);
            if (up != null) {
                up.setImageResource(R.drawable.selector_back_button);
            }
        }
        // If screen support action bar then execute this code.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.color.transparent);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
            getActionBar().setIcon(getResources().getDrawable(R.drawable.transparent_back_button));
            CommonUtils.centerActionBarTitle(this);
            // On API levels above 18 the home icon and logo are hidden, which leaves the up arrow
            // and the centred title.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActionBar().setDisplayShowHomeEnabled(false);
                getActionBar().setDisplayUseLogoEnabled(false);
            }
        }
    }

    /*
     * Handle action bar button click on ActionBar's own MenuItem.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Service call to get the addresses list of user.
     */
    public void getAddressesList() {
        // With no connection, the screen shows the no-internet alert and neither fetches nor
        // binds.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (addressesService != null) {
                try {
                    // The request is asynchronous and the result arrives through the listener
                    // callbacks. The dialog is shown only when this call does not throw.
                    addressesService.getAddressList();
                    // Show progress dialog until the listener responds.
                    showProgressDialog();
                } catch (IncentivioException ie) {
                    Log.e(TAG, ie.getErrorMessage());
                }
            } else {
                Intent intent = new Intent(this, AddressesService.class);
                bindService(intent, getAddressesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /*
     * Handle list service success, stop progress dialog and set up the
     * addresses list.
     */
    @Override
    public void onAddressListServiceSuccess(AddressListResponse addressListResponse) {
        stopProgressDialog();
        // Success, get delivery addresses from the response.
        addressesList = addressListResponse.getDeliveryAddressList();
        setUpAddressesList();
    }

    /*
     * Handle list service error.
     */
    @Override
    public void onAddressListError(IncentivioException exception) {
        stopProgressDialog();
        // Handle error.
        if (exception != null && exception.getErrorDescription(this) != null) {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(this));
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

        // Rebuilds from the previously loaded list, so addresses fetched earlier stay visible
        // after an error. If nothing has loaded yet, the list is left unchanged.
        setUpAddressesList();
    }

    /**
     * Make Adapter and set with Addresses List
     */
    private void setUpAddressesList() {
        // The null check covers an error that arrives before any success.
        if (addressesList != null) {
            AddressesAdaptor adapter = new AddressesAdaptor(this, addressesList);
            addressesListView.setAdapter(adapter);
        }
    }

    /*
     * This method will be called when user clicks on the 'Add New Address'
     * button.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.my_addresses_button) {
            Log.v(TAG, "Add New Address Button clicked.");
            FragmentManager fm = getSupportFragmentManager();
            // Opens the fragment with a null list, position 0 and two false flags. onItemClick
            // instead passes the loaded list, the tapped position and two true flags. Both
            // register this activity as the DismissListener.
            AddNewAddressFragment addNewAddressFragment = AddNewAddressFragment.getInstance(this, null, 0, false, false, this);
            addNewAddressFragment.show(fm, AddNewAddressFragment.TAG);
        }
    }

    /*
     * This method will be called when user clicks on List Item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v(TAG, "List is clicked");
        FragmentManager fm = getSupportFragmentManager();
        // position indexes addressesList, the same list given to the adapter, so the fragment
        // receives the tapped address's index.
        AddNewAddressFragment editAddressFragment = AddNewAddressFragment.getInstance(this, addressesList, position, true, true, this);
        editAddressFragment.show(fm, AddNewAddressFragment.TAG);
    }

    @Override
    public void onDismiss() {
        // Refetches once the fragment closes, so an added or edited address appears in the list.
        getAddressesList();
    }

    /**
     * Method to show Progress Dialog
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // The user cannot dismiss the dialog; only stopProgressDialog closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Method to Stop Progress Dialog
     */
    public void stopProgressDialog() {
        // Nothing is dismissed while the activity is finishing, and in that case the reference is
        // kept.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Method to go back to main activity
     */
    private void backToHome() {
        // Without the bottom tab menu, this returns to MainActivity, reusing the existing instance
        // and clearing activities above it. With the tab menu, it just finishes through
        // onBackPressed.
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * Method for handling animation and then starting a particular activity.
     *
     * @param intent Activity to start
     */
    @Override
    public void startActivity(Intent intent) {
        // The slide-up animation is applied after the launch call so that it affects this
        // transition.
        super.startActivity(intent);
        // Handle transition animation.
        CommonUtils.makeScreenUpTransitionAnimation(this);

    }

    /**
     * Method for handling animation and then for receiving a result from a activity launched by this activity.
     * Upon pressing back button from launched activity the same value as input param requestCode of this method will be in result param onActivityResult
     *
     * @param intent      Activity to start
     * @param requestCode Request code that will be returned in result
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Handle transition animation.
        CommonUtils.makeScreenUpTransitionAnimation(this);

    }

    @Override
    public void onBackPressed() {
        // Back goes through the overridden finish so the back transition animation plays.
        finish();
    }

    /**
     * Method for overriding finish to add back transition
     */
    @Override
    public void finish() {
        // Every exit path (back, up and finish) reaches this method, so the back animation always
        // follows super.finish.
        super.finish();
        // Handle transition animation.
        CommonUtils.makeScreenBackTransitionAnimation(this);

    }
}
