/*
 * Bottom sheet that confirms and carries out deletion of one saved payment card. The card and a
 * request code come from the arguments. When the view is created, the sheet binds to
 * DeleteCardService, and the ServiceConnection attaches deleteCardListener once the binder
 * arrives. The delete button calls deleteCard, which shows progress while the service works. The
 * listener then hides progress and either reports RESULT_OK to the constructor-supplied
 * DeleteCardActionsListener and dismisses, or shows an error dialog and leaves the sheet open.
 * Dismissal unbinds the service, so the bind in onViewCreated must come first.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomProgressDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.DeleteCardListener;
import com.ce.sdk.services.payment.DeleteCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.Objects;

public class CreditCardDeleteFragmentBottom extends BottomSheetDialogFragment{

    public static final String TAG = "DeleteCardBottomDialog";
    /**
     * Receives the outcome as an activity-style triple: the request code from the arguments,
     * RESULT_OK, and an Intent holding the deletion flag.
     */
    public interface DeleteCardActionsListener {
        void finishEvent(int requestCode, int resultCode, Intent intent);
    }

    private int requestCode;
    private CustomProgressDialog customProgress;
    private CreditCard cardToEdit;

    /**
     * Used when the system recreates the sheet; no listener is attached in that case.
     */
    public CreditCardDeleteFragmentBottom(){
        customProgress = CustomProgressDialog.getInstance();
    }

    /**
     * The listener is only ever set here, and dismissView skips it when it is absent.
     */
    public CreditCardDeleteFragmentBottom(DeleteCardActionsListener listener){
        this.actionListener = listener;
        customProgress = CustomProgressDialog.getInstance();
    }
    private DeleteCardActionsListener actionListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without arguments, dismiss() is requested but the view is still inflated; cardToEdit
        // stays null and the delete button would fail on it.
        if (getArguments() != null) {
            cardToEdit = getArguments().getParcelable("key_card_to_edit");
            requestCode = getArguments().getInt("extra_request_code");
        }
        else {
            dismiss();
        }

        return inflater.inflate(R.layout.bottom_sheet_delete_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding is asynchronous: deleteCardService stays null until onServiceConnected runs, so
        // an immediate tap on delete only triggers another bind.
        if (deleteCardService == null) {
            final Intent intent = new Intent(getActivity(), DeleteCardService.class);
            Objects.requireNonNull(getActivity()).bindService(intent, deleteCardConnection,
                    Service.BIND_AUTO_CREATE);
        }

        TextView txtViewDeleteCardTitle = view.findViewById(R.id.txt_del_card_title);
        TextView txtViewDeleteCardInfo = view.findViewById(R.id.txt_del_card_info);
        MaterialButton btnDeleteCard = view.findViewById(R.id.btn_delete);


        CommonUtils.setTextViewStyle(getActivity(), txtViewDeleteCardTitle,
                TextViewUtils.TextViewTypes.CREDIT_CARD_DELETE_BOTTOM_SHEET_HEADER);

        CommonUtils.setTextViewStyle(getActivity(), txtViewDeleteCardInfo,
                TextViewUtils.TextViewTypes.LABELS);

        CommonUtils.setTextViewStyle(getActivity(), btnDeleteCard,
                TextViewUtils.TextViewTypes.BUTTON);


        // The service is given the card's payment instrument id, not the card object.
        btnDeleteCard.setOnClickListener(v -> {
            deleteCard(cardToEdit.getPaymentInstrumentId());
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unbinding a connection that is not bound throws, so the call is guarded and any
        // exception is only logged.
        try {
            Objects.requireNonNull(getActivity()).unbindService(deleteCardConnection);
        }
        catch(Exception e) {
            Log.d(CreditCardDeleteFragmentBottom.TAG, "Exception Occurred:" + e.getMessage());
        }
        dialog.dismiss();
        super.onDismiss(dialog);
    }

    /**
     * stopProgressDialog nulls the field, so a fresh instance is fetched here whenever progress is
     * shown again.
     */
    private void showProgressDialog(final String message){
        if (customProgress == null)
            customProgress = CustomProgressDialog.getInstance();
        customProgress.showProgress(getActivity(), message);
    }

    /**
     * Safe to call more than once: after the first call the field is null and later calls do
     * nothing.
     */
    private void stopProgressDialog(){
        if(customProgress!=null){
            customProgress.hideProgress();
            customProgress = null;
        }
    }

    /**
     * Both launch overrides play the screen-up transition right after the activity is started.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }

    @Override
    public void startActivityForResult(Intent intent,int code) {
        super.startActivityForResult(intent,code);
        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }

    /**
     * Always reports RESULT_OK; failures never reach the listener and are shown only as dialogs.
     */
    private void dismissView(Intent intent){
        if (actionListener != null)
            actionListener.finishEvent(requestCode,Activity.RESULT_OK,intent);
        dismiss();
    }

    private DeleteCardService deleteCardService;
    private final DeleteCardListener deleteCardListener = new DeleteCardListener() {
        @Override
        public void onCardDeleteSuccess(Boolean success) {
            stopProgressDialog();
            if(success){
                Intent i = new Intent();
                i.putExtra("credit_card_deleted_key", true);
                dismissView(i);
            }
            else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getString(R.string.credit_card_delete_error));
            }
        }

        @Override
        public void onCardDeleteError(IncentivioException exception) {
            stopProgressDialog();
            // The server's description is shown only when both the message and the description are
            // non-null and non-empty; any other case falls back to the generic error dialog.
            if(exception != null && exception.getErrorMessage() != null &&
                    !exception.getErrorMessage().equals("") && exception.getErrorDescription() != null &&
                    !exception.getErrorDescription().equals("")){
                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        exception.getErrorDescription());
            }
            else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    private final ServiceConnection deleteCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to LocalBinder to reach the service instance in the same process;
            // the listener must be attached before any deleteCard call can report back.
            LocalBinder binder = (LocalBinder) service;
            deleteCardService = (DeleteCardService) binder.getService();
            if (deleteCardService != null) {
                deleteCardService.setDeleteCardListener(deleteCardListener);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes the next deleteCard call bind again instead of using a
            // lost service.
            deleteCardService = null;
        }
    };

    /**
     * Connectivity is checked before anything else. Progress appears only after the service
     * accepts the request without throwing, so a thrown exception shows the generic error with no
     * spinner left open. If the service is not yet bound, this call only starts the bind, and the
     * user must tap again to actually delete.
     */
    private void deleteCard(String cardToDelete) {
        if(CommonUtils.isConnectionAvailable(getActivity())) {
            if(deleteCardService!=null) {      //if service is already created
                try {
                    deleteCardService.deleteCard(cardToDelete);
                    showProgressDialog(getString(R.string.prog_title_delete_card));
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
            else{      //if service is not created then create
                final Intent intent = new Intent(getActivity(), DeleteCardService.class);
                Objects.requireNonNull(getActivity()).bindService(intent, deleteCardConnection,
                        Service.BIND_AUTO_CREATE);
            }
        }
        else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * OK retries the deletion of the same card, and CANCEL hides any progress still showing; other
     * button events are ignored.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
                                               CustomAlertDialog.CustomAlertDialogType type) {
            switch (event) {
                case OK:
                    deleteCard(cardToEdit.getPaymentInstrumentId());
                    break;
                case CANCEL:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    stopProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };
}
