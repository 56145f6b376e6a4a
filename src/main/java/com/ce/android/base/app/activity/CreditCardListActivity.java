/*
 * Shows the user's saved payment cards and hands the chosen default card back to the screen that
 * opened it. On creation it checks connectivity and binds to CardListService. Once connected, it
 * registers its listener and runs the same request method again to fetch the list, with a blocking
 * progress dialog until the listener answers. A non-empty result fills the adapter and records the
 * card flagged default. An empty one opens the add-card screen unless the last add-card result
 * reported a deletion. Back, the action bar back button and Done each return the current default
 * card with RESULT_OK.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.CreditCardsListAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.CardListListener;
import com.ce.sdk.services.payment.CardListService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class CreditCardListActivity extends AppCompatActivity implements CreditCardsListAdapter.CreditCardActionsListener {

    /**
     * Extra key for the returned default card. The card is put into this screen's launching
     * intent, so any extras the caller sent come back with it.
     */
    public static final String EXTRA_GET_DEFAULT_CARD = "get_add_card_default_object";
    /**
     * Shared by adding a new card and editing an existing one, so onActivityResult handles both
     * results the same way.
     */
    protected static final int REQUEST_CODE_ADD_CARD = 1231;
    private static final String TAG = CreditCardListActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private List<CreditCard> cardList;
    private Button btnAddNew, btnDone;
    private CreditCardsListAdapter cardsListAdapter;
    private ListView lvCardsList;
    /**
     * The card that is returned on exit. It is null until a list arrives, or when no card in the
     * list is flagged default.
     */
    private CreditCard cardToMakeAsDefault;
    private CardListService cardListService;
    /**
     * Set when the add-card screen reports a deletion. While it is true, an empty list no longer
     * redirects to the add-card screen.
     */
    private boolean isComingFromDelete = false;

    /**
     * Ends with RESULT_OK and the current default card (possibly null) rather than a cancel, just
     * like Done and the action bar back button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra(EXTRA_GET_DEFAULT_CARD, cardToMakeAsDefault);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Clears the previous choice first, so an empty list or one with no flagged card yields null.
     * The scan keeps the first flagged card: for flags [false, true, true] the second card is
     * chosen.
     */
    private void setDefaultCard(List<CreditCard> cardList) {
        cardToMakeAsDefault = null;
        for (int index = 0; index < cardList.size(); index++) {
            if (cardList.get(index).getIsDefault()) {
                cardToMakeAsDefault = cardList.get(index);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_list_card);
        initActionBar();
        lvCardsList = (ListView) findViewById(R.id.lv_cards_list);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnAddNew = (Button) findViewById(R.id.btn_add_new);
        btnAddNew.setContentDescription(CommonUtils.getFormattedText(getString(R.string.add_another_card)));
        CommonUtils.setTextViewStyle(this, btnDone, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(this, btnAddNew, TextViewUtils.TextViewTypes.BUTTON);
        btnAddNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditCardListActivity.this, AddCreditCardActivity.class);
                // Forwards the payment key, URL, location and method extras this screen received,
                // unchanged; any that are missing arrive as null.
                intent.putExtra("extra_payment_key", getIntent().getStringExtra("extra_payment_key"));
                intent.putExtra("extra_payment_url", getIntent().getStringExtra("extra_payment_url"));
                intent.putExtra("extra_location_id", getIntent().getStringExtra("extra_location_id"));
                intent.putExtra("extra_payment_method", getIntent().getStringExtra("extra_payment_method"));
                startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot set the result and call finish again while the
                // screen is closing.
                btnDone.setEnabled(false);
                Intent intent = getIntent();
                intent.putExtra(EXTRA_GET_DEFAULT_CARD, cardToMakeAsDefault);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // On the first call there is normally no service yet, so this only binds. The fetch itself
        // happens when onServiceConnected calls this method again.
        getCardsRequestProcess();
    }

    private void initActionBar() {
        // The framework bar is hidden because the layout supplies its own title view and back
        // button.
        if (getActionBar() != null)
            getActionBar().hide();
        TextView tvTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), tvTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        setTitle(R.string.title_select_payment_method);
        ImageButton imageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra(EXTRA_GET_DEFAULT_CARD, cardToMakeAsDefault);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Requests the card list from the service, binding to it first if needed.
     */
    private void getCardsRequestProcess() {
        // With a bound service, the request is sent. Without one, the service is bound and this
        // method is re-entered from onServiceConnected. Without a network connection, only the
        // no-internet alert is shown and nothing is bound.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (cardListService != null) {
                try {
                    cardListService.getCardList();
                    // The non-cancelable dialog is shown only after getCardList returns without
                    // throwing, so a failed request does not leave it on screen.
                    showProgressDialog();
                } catch (IncentivioException exception) {
                    exception.printStackTrace();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent startIntent = new Intent(this, CardListService.class);
                bindService(startIntent, cardListConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Replaces the stored list and builds a new adapter each time. The default card is therefore
     * recomputed from the flags of the fresh list, not kept from an earlier local choice.
     */
    private void setUpCardList(List<CreditCard> cardList) {
        this.cardList = cardList;
        cardsListAdapter = new CreditCardsListAdapter(this, cardList, this, false);
        setDefaultCard(cardList);
        lvCardsList.setAdapter(cardsListAdapter);
    }

    /**
     * Registered on the service in onServiceConnected before any request is sent, so responses to
     * this screen's requests arrive here.
     */
    private CardListListener cardListListener = new CardListListener() {

        @Override
        public void onGetOCardListSuccess(CardListResponse cardListResponse) {
            Log.d(TAG, "[onGetOCardListSuccess] Received response:" + cardListResponse);
            stopProgressDialog();
            // A null response, a null instrument list and an empty list are all handled as having
            // no saved cards.
            if (cardListResponse != null && cardListResponse.getPaymentInstruments() != null && !cardListResponse.getPaymentInstruments().isEmpty()) {
                setUpCardList(cardListResponse.getPaymentInstruments());
            } else {
                // No saved cards: open the add card screen unless a card was just deleted
                if (!isComingFromDelete) {
                    Intent intent = new Intent(CreditCardListActivity.this, AddCreditCardActivity.class);
                    intent.putExtra("extra_payment_key", getIntent().getStringExtra("extra_payment_key"));
                    intent.putExtra("extra_payment_url", getIntent().getStringExtra("extra_payment_url"));
                    intent.putExtra("extra_location_id", getIntent().getStringExtra("extra_location_id"));
                    intent.putExtra("extra_payment_method", getIntent().getStringExtra("extra_payment_method"));
                    startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
                }
                // Installs an empty adapter so the view is cleared and cardToMakeAsDefault becomes
                // null.
                setUpCardList(new ArrayList<CreditCard>(0));
            }
        }

        @Override
        public void onGetCardListError(IncentivioException exception) {
            Log.d(TAG, "[onGetCardListError]Exception Occurred:" + exception);
            stopProgressDialog();
            // The server's description is shown only when both the error message and the
            // description are non-empty. Any other case, including a null exception, gets the
            // generic error.
            if (exception != null && exception.getErrorMessage() != null && !exception.getErrorMessage().equals("")
                    && exception.getErrorDescription() != null && !exception.getErrorDescription().equals("")) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription());
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };
    private ServiceConnection cardListConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is cast to LocalBinder to reach the service object directly, which works
            // only for a service running in this process.
            LocalBinder<CardListService> dataBinder = (LocalBinder<CardListService>) binder;
            cardListService = dataBinder.getService();
            if (cardListService != null) {
                cardListService.setCardListListener(cardListListener);
            }
            // Now that cardListService is set, re-entering takes the fetch branch instead of
            // binding again.
            getCardsRequestProcess();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the next request bind again rather than call the lost
            // service.
            cardListService = null;
        }
    };

    @Override
    protected void onDestroy() {
        // unbindService throws IllegalArgumentException for a connection that was never bound, for
        // example when the screen opened offline. The catch only logs, so destruction still
        // completes.
        try {
            unbindService(cardListConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Exception Occurred:" + ex.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for REQUEST_CODE_ADD_CARD are handled. A cancelled add or edit screen
        // leaves the list untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_CARD) {
                if (data != null) {
                    // A deletion reloads the list and shows the success message. The flag is
                    // stored so that an empty reload stays on this screen.
                    if (data.getBooleanExtra("credit_card_deleted_key", false)) {
                        isComingFromDelete = data.getBooleanExtra("credit_card_deleted_key", false);
                        getCardsRequestProcess();
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.card_delete_success_message));
                    } else {
                        // Any other OK result carrying data, such as a newly added card, is passed
                        // straight on to this screen's caller, and this screen closes.
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } else {
                    // An OK result without data only reloads the list.
                    getCardsRequestProcess();
                }
            }
        }
    }

    @Override
    public void viewCard(CreditCard creditCard) {

    }

    @Override
    public void editCreditCard(CreditCard card, boolean isEditCard) {
        // When editing, only the payment method extra is forwarded, not the key, URL or location.
        // Otherwise the tapped card becomes the local default.
        if (isEditCard) {
            Intent intent = new Intent(CreditCardListActivity.this, AddCreditCardActivity.class);
            intent.putExtra("key_card_to_edit", card);
            intent.putExtra("extra_payment_method", getIntent().getStringExtra("extra_payment_method"));
            startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
        } else {
            // Every card whose payment instrument id matches, ignoring case, is flagged default
            // and all others are cleared. For ids [A, B, C], picking B gives flags [false, true,
            // false]. Nothing is sent to the service; the choice only leaves through the result on
            // exit. cardList must already be set by setUpCardList.
            this.cardToMakeAsDefault = card;
            card.setIsDefault(true);
            for (int index = 0; index < cardList.size(); index++) {
                if (this.cardToMakeAsDefault.getPaymentInstrumentId().equalsIgnoreCase(cardList.get(index).getPaymentInstrumentId())) {
                    cardList.get(index).setIsDefault(true);
                } else {
                    cardList.get(index).setIsDefault(false);
                }
            }
            cardsListAdapter.updateList(cardList);
        }
    }

    private void showProgressDialog() {
        // The dialog is built once and reused until stopProgressDialog drops it. Being
        // non-cancelable, it blocks the screen until the listener answers.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Skipped once the activity is finishing. The reference is cleared after dismissal, so the
        // next request builds a fresh dialog.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every forward navigation from this screen, including both add-card launches, gets the
        // slide-up animation.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        // Every exit path here goes through finish, so the back animation runs after each one.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
