/*
 * Shows what a check-in code earned. The code goes to the check-in service, which refuses an
 * unknown or used code (its error is shown); a code it accepts is then sent as a "check-in" event
 * to the activity based content service, and the messages and offers it returns are listed and
 * open their detail screens. When an offer from this list is applied to an order that came from checkout,
 * the host is closed so the user is back at the cart.
 */
package com.ce.android.base.app.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MessageDetailActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.adapters.CheckInResultArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.checkIn.CheckInRequest;
import com.ce.sdk.domain.checkIn.CheckInResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.checkin.CheckInListener;
import com.ce.sdk.services.checkin.CheckInService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both listener interfaces are implemented so that the check-in service and the content service
 * both call back into this fragment. Those callbacks can arrive after the view is gone, which is
 * why most of them check isAdded first.
 */
public class CheckInResultFragment extends BaseFragment implements ActivityBasedContentListener, CheckInListener {

    /**
     * Action of the local broadcast this fragment listens for while its view exists. The receiver
     * ignores the intent's extras, so any broadcast with this action counts.
     */
    private static final String PROMO_CODE_ACTIONS = "com.ce.android.base.app.fragment.CheckInResultFragment.promo_code_actions";

    /**
     * Read from the arguments. When it is null or empty, no service is bound and the no-offers
     * message is shown instead.
     */
    private String checkInCode;
    /**
     * Stays false unless the arguments set it. It is passed on to the offer detail screen and
     * decides whether the promo-code broadcast finishes the host.
     */
    private boolean isComingFromCheckoutPage;
    private ProgressBar progressBar;
    private TextView messageTextView;
    private ListView resultListView;
    /**
     * Stays null until content arrives, so openItem ignores clicks made before then.
     */
    private CheckInResultArrayAdaptor adapter;
    private ActivityBasedContentService activityBasedContentService;
    /**
     * Each flag records whether bindService succeeded for its connection, so onDestroyView unbinds
     * only the connections that were actually bound.
     */
    private boolean isBound;
    private boolean isCheckInBound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_check_in_result_main, container, false);
        progressBar = root.findViewById(R.id.check_in_result_progress);
        messageTextView = root.findViewById(R.id.check_in_result_message);
        resultListView = root.findViewById(R.id.check_in_result_list);
        CommonUtils.setTextViewStyle(requireContext(), messageTextView, TextViewUtils.TextViewTypes.LABELS);

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys leave the code null and the flag false.
            checkInCode = args.getString("checkInCode");
            isComingFromCheckoutPage = args.getBoolean("is_coming_from_checkout", false);
        }

        resultListView.setOnItemClickListener((parent, view, position, id) -> openItem(position));
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(promoCodeReceiver, new IntentFilter(PROMO_CODE_ACTIONS));

        // A null or empty code ends the flow at once with the no-offers message. showMessage also
        // hides the spinner.
        if (checkInCode == null || checkInCode.isEmpty()) {
            showMessage(getString(R.string.no_offers_result_message));
        } else {
            // Binding starts the chain: connection, checkIn, onCheckInSuccess, content-service
            // binding, then requestCheckInContent. The result is kept so that only a real binding
            // is undone later.
            isCheckInBound = requireContext().bindService(new Intent(requireContext(), CheckInService.class),
                    checkInServiceConnection, Context.BIND_AUTO_CREATE);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregistering and unbinding here means callbacks that arrive later find isAdded false
        // and do nothing.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(promoCodeReceiver);
        if (isBound) {
            requireContext().unbindService(serviceConnection);
            isBound = false;
        }
        if (isCheckInBound) {
            requireContext().unbindService(checkInServiceConnection);
            isCheckInBound = false;
        }
        super.onDestroyView();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be a LocalBinder wrapping the content service. The
            // reference must exist before requestCheckInContent can use it, which is why the
            // request starts here.
            activityBasedContentService = (ActivityBasedContentService) ((LocalBinder<?>) service).getService();
            // This runs on every connect. If the service disconnects and then reconnects, the
            // content request is sent again.
            requestCheckInContent();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared. isBound stays true, so onDestroyView still unbinds.
            activityBasedContentService = null;
        }
    };

    private final ServiceConnection checkInServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Kept local because nothing else here calls the check-in service after this request.
            CheckInService checkInService = (CheckInService) ((LocalBinder<?>) service).getService();
            Location location = lastLocation();
            try {
                // The listener is set before checkIn so that the result reaches onCheckInSuccess
                // or onCheckInError.
                checkInService.setCheckInListener(CheckInResultFragment.this);
                // Sends the account id from the current authentication session and the code.
                // Latitude and longitude go as decimal strings, for example 40.7 becomes "40.7",
                // or as null when lastLocation gives no location.
                checkInService.checkIn(new CheckInRequest(
                        IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession().getAccountId(), checkInCode,
                        location != null ? String.valueOf(location.getLatitude()) : null,
                        location != null ? String.valueOf(location.getLongitude()) : null));
            } catch (IncentivioException e) {
                // Failures raised while building or sending the request show their description
                // right away. The service callbacks are not involved in that case.
                showMessage(e.getErrorDescription(requireContext()));
            }
        }

        // Nothing to clear, because the service reference was local to onServiceConnected.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCheckInSuccess(CheckInResponse response) {
        // Binds the content service only while attached and only once per view. A second success
        // while it is already bound is ignored.
        if (isAdded() && !isBound) {
            isBound = requireContext().bindService(new Intent(requireContext(), ActivityBasedContentService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onCheckInError(IncentivioException incentivioException) {
        // The error description is shown only while the fragment is still attached.
        if (isAdded()) {
            showMessage(incentivioException.getErrorDescription(requireContext()));
        }
    }

    /**
     * Uses the last known device location, falling back to the application's default. It returns
     * null only when both are null.
     */
    private static Location lastLocation() {
        Location location = LocationUtil.getInstance().getLastKnownLocation();
        return location != null ? location : IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
    }

    /**
     * Builds a single event: the key "check-in" mapped to a one-element list holding the code. For
     * code "ABC" the map is {check-in=[ABC]}.
     */
    private void requestCheckInContent() {
        Location location = lastLocation();
        ArrayList<String> codes = new ArrayList<>();
        codes.add(checkInCode);
        HashMap<String, ArrayList<String>> events = new HashMap<>();
        events.put("check-in", codes);
        try {
            // The listener is set before the request so that the response comes back to this
            // fragment.
            activityBasedContentService.setActivityBasedContentListener(this);
            // The request carries the app language, the location strings (or null), the current
            // date-time from CommonUtils, and the event map.
            activityBasedContentService.getActivityBasedContents(new ActivityBasedContentRequest(
                    IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(),
                    location != null ? String.valueOf(location.getLatitude()) : null,
                    location != null ? String.valueOf(location.getLongitude()) : null,
                    CommonUtils.getCurrentDateTime(), events));
        } catch (IncentivioException e) {
            showMessage(e.getErrorDescription(requireContext()));
        }
    }

    @Override
    public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse response) {
        // A response that arrives after the view is gone is dropped.
        if (!isAdded()) {
            return;
        }
        // A null at any level (response, list wrapper, or inner list) becomes an empty list. The
        // adapter and the emptiness check below therefore never see null.
        List<DistributedMessageResponse> messages = response != null && response.getMessageList() != null
                && response.getMessageList().getMessages() != null ? response.getMessageList().getMessages() : new ArrayList<>();
        List<DistributedOfferResponse> offers = response != null && response.getOfferList() != null
                && response.getOfferList().getOffers() != null ? response.getOfferList().getOffers() : new ArrayList<>();
        // The same two lists shown in this screen are also handed to the application object.
        IncentivioAplication.getIncentivioAplicationInstance().setMessageList(messages);
        IncentivioAplication.getIncentivioAplicationInstance().setOfferList(offers);

        // The spinner is hidden before the list is filled, whatever the result.
        progressBar.setVisibility(View.GONE);
        adapter = new CheckInResultArrayAdaptor(requireContext(), messages, offers);
        resultListView.setAdapter(adapter);
        // When both lists are empty, the empty list stays set and the no-offers message appears
        // alongside it.
        if (messages.isEmpty() && offers.isEmpty()) {
            showMessage(getString(R.string.no_offers_result_message));
        }
    }

    @Override
    public void onActivityBasedContentServiceError(IncentivioException incentivioException) {
        if (isAdded()) {
            String error = incentivioException.getErrorDescription(requireContext());
            // A null description falls back to the no-offers text, so the screen never shows an
            // empty message.
            showMessage(error != null ? error : getString(R.string.no_offers_result_message));
        }
    }

    /**
     * Every ending of the flow (no code, a check-in error, a request failure, or no results) goes
     * through here, which also hides the spinner.
     */
    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        messageTextView.setText(message);
        messageTextView.setVisibility(View.VISIBLE);
    }

    private void openItem(int position) {
        // Clicks made before the adapter exists give null, which matches neither branch and does
        // nothing.
        Object object = adapter != null ? adapter.getItem(position) : null;
        if (object instanceof DistributedMessageResponse) {
            DistributedMessageResponse message = (DistributedMessageResponse) object;
            // The message type is compared without regard to case. Survey messages open the survey
            // screen with their survey fields. All other messages open the message detail screen.
            if ("SURVEY".equalsIgnoreCase(message.getMessageType())) {
                Intent intent = new Intent(getActivity(), SurveyPageActivity.class);
                intent.putExtra("survey_short_description", message.getShortDescription());
                intent.putExtra("survey_long_description", message.getLongDescription());
                intent.putExtra("survey_id", message.getSurveyId());
                intent.putExtra("survey_title", message.getTitle());
                intent.putExtra("message_id", message.getDistributedMessageId());
                intent.putExtra("message_status", message.getStatus());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("MessageID", message.getMessageId());
                intent.putExtra("distributed_message_id", message.getDistributedMessageId());
                intent.putExtra("from_checkin_result", true);
                // For messages, the list position is also the index among messages, because the
                // offset used for offers shows that messages come first.
                intent.putExtra("checkin.result.position", position);
                startActivity(intent);
            }
        } else if (object instanceof DistributedOfferResponse) {
            DistributedOfferResponse offer = (DistributedOfferResponse) object;
            // An offer the adapter judges expired gets the status EXPIRED. That status is written
            // onto the offer object itself and sent as offer_status.
            String status = adapter.isOfferExpired(offer) ? "EXPIRED" : offer.getStatus();
            offer.setStatus(status);
            Intent intent = new Intent(getActivity(), OfferDetailActivity.class);
            intent.putExtra("OfferID", offer.getOfferId());
            intent.putExtra("distributed_offer_id", offer.getDistributedOfferId());
            intent.putExtra("is_saved_offer", false);
            // Always false from this screen. Expiry is carried by offer_status instead.
            intent.putExtra("is_expired_offer", false);
            intent.putExtra("from_checkin_result", true);
            intent.putExtra("offer_status", status);
            // Converts the list row into an index among offers. For example, with 2 messages, row
            // 3 becomes offer index 1.
            intent.putExtra("checkin.result.position", position - adapter.getMessageCount());
            // Passed on so the offer screen knows the order came from checkout.
            intent.putExtra("is_coming_from_checkout", isComingFromCheckoutPage);
            // The selected-offer content is built from the offer alone, with both extra arguments
            // null.
            intent.putExtra("offer_selected_content", CommonUtils.getSelectedOffer(offer, null, null));
            startActivity(intent);
        }
    }

    private final BroadcastReceiver promoCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the host only when this screen was opened from checkout and is still
            // attached. Otherwise the broadcast has no effect.
            if (isComingFromCheckoutPage && getActivity() != null) {
                getActivity().finish();
            }
        }
    };
}
