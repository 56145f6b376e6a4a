/*
 * Shows the signed-in user's past orders in an expandable list, fetched 10 at a time from a bound
 * order history service and appended to one shared list that backs the adapter. Scrolling to the
 * end requests the next page, and pull-to-refresh resets paging and the list. From each order row
 * the adapter calls back here to reorder, to phone the store, or to mark the user as arrived. The
 * history, location and arrival services are bound lazily: when a service field is null, the
 * method binds, and the connection callback stores the service and calls the same method again.
 * The isLoading flag keeps page requests from overlapping, and paging holds the page last
 * requested.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener;
import com.ce.android.base.app.adapters.OrdersHistoryArrayAdaptor;
import com.ce.android.base.app.adapters.OrdersHistoryArrayAdaptor.OrderHistoryAdaptorListener;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.ImHereListener;
import com.ce.sdk.services.order.ImHereService;
import com.ce.sdk.services.order.OrderHistoryListener;
import com.ce.sdk.services.order.OrderHistoryService;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class OrdersHistoryFragment extends BaseFragment implements OrderHistoryListener {

    private final static String TAG = OrdersHistoryFragment.class.getSimpleName();

    /**
     * Passed to requestPermissions for CALL_PHONE and matched again in onRequestPermissionsResult
     * to tell that result apart from any other.
     */
    private final static int CALL_PERMISSIONS_REQ_CODE = 9699;

    /**
     * Backing list handed to every adapter created here. Success responses append to it, refresh
     * clears it, and the arrival confirmation scans it, so it must stay the same instance the
     * adapter holds.
     */
    List<Order> orderHistoryArrayList = new ArrayList<Order>();
    private Activity activity;
    private ExpandableListView orderHistoryList;
    private OrdersHistoryArrayAdaptor adapter;
    /**
     * Group position of the currently expanded order; -1 means none has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    /**
     * Set when a fetch fails or there is no connection; the Retry button of a non-custom alert
     * only re-fetches history when this is true.
     */
    private boolean isGetOrderHistoryError = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OrderHistoryService orderHistoryService = null;
    /**
     * Null means no page has been requested yet, so the next getOrderHistory starts at page 0;
     * otherwise it requests current page plus one. It is replaced by the server's paging on
     * success so that getTotalPages reflects the server.
     */
    private Paging paging = null;
    private View footerView;
    /**
     * Store chosen by the call button, kept in a field because the phone lookup can resume later
     * from the permission result or from the location service connection.
     */
    private String storeId ;
    /**
     * True while a page request is in flight; checked by both getOrderHistory and the scroll
     * listener so a second page is not requested before the first answers.
     */
    private boolean isLoading = false;
    private OrderLocationService orderLocationService = null;
    /**
     * Order id saved by onMarkImHere so markImHere can still use it when it is re-entered from
     * markImHereServiceConnection after binding.
     */
    private String orderIdToMarkAsImHere;
    private ImHereService imHereService = null;
    private TextView noPastOrdersTextView;
    /**
     * Button layout last reported by the adapter; hidden once the user confirms the arrival
     * response.
     */
    private FrameLayout imHereButtonRootLayout = null;
    /**
     * Listener for Order Locations detail services.
     */
    private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {

        /**
         * Called when the call for retrieving locations detail is successful.
         */
        @Override
        public void onOrderLocationDetailSuccess(Store store) {
            // The progress dialog opened by getStorePhoneNumber is closed before either dialing or
            // showing an error.
            stopProgressDialog();
           if(store != null){
               String storePhoneNumber = store.getPhoneNumber();
               // openCallIntent itself checks for a null or empty number and shows a message
               // instead of dialing.
               openCallIntent(storePhoneNumber);

           }else{
               CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
           }
        }

        /**
         * Called when an error occured while retrieving locations detail.
         */
        @Override
        public void onOrderLocationDetailError(IncentivioException exception) {
            // A non-empty server description is shown as a custom message; a null or empty
            // description falls back to the generic error.
            if (exception.getErrorDescription(getActivity()) != null && !exception.getErrorDescription(getActivity()).equals("")) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getActivity()));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
            stopProgressDialog();
            Log.d(TAG, "Exception Occurred:"+exception.getErrorMessage());
        }
    };

    /**
     * Service connection for locations detail service.
     */
    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to LocalBinder to reach the service; the listener must be
            // attached before the request so the result is delivered here.
            orderLocationService = ((LocalBinder<OrderLocationService>) binder).getService();
            if (orderLocationService != null) {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                // Resumes the phone lookup whose first attempt triggered this bind because the
                // service field was null.
                getStorePhoneNumber();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next getStorePhoneNumber bind again instead of calling
            // a dead service.
            orderLocationService = null;
        }
    };


    /**
     * Listener for Order History Item Adapter.
     */
    private OrderHistoryItemAdapterListener orderHistoryItemAdapterListener = new OrderHistoryItemAdapterListener() {

        @Override
        public void onInstructionsClicked(OrderItem orderItem) {
            Log.v(TAG, "Show instructions:" + orderItem);
            showInstructionsDialog(orderItem);

        }
    };

    /**
     * Listener for custom alert dialog.
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(ButtonEvent event, CustomAlertDialogType type) {
            // Custom-error dialogs are ignored here. For the others, Retry re-fetches only after a
            // failed history load, so a retry on other dialogs does nothing.
            if (type != CustomAlertDialogType.CUSTOM_ERROR) {
                switch (event) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (isGetOrderHistoryError) {
                            getOrderHistory();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Service connection for Order History Service
     */
    private final ServiceConnection orderHistoryServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Same lazy-bind pattern as the location service: attach this fragment as listener,
            // then run the fetch that was deferred while binding.
            orderHistoryService = ((LocalBinder<OrderHistoryService>) binder).getService();
            if (orderHistoryService != null) {
                orderHistoryService.setOrderHistoryListener(OrdersHistoryFragment.this);
                getOrderHistory();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Null makes getOrderHistory bind again on its next call.
            orderHistoryService = null;
        }
    };

    /**
     * Listener for Scroll changes in List
     */
    private OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads only when no request is running, the list has been scrolled off its first row,
            // and the last row is visible. Example: first 5, visible 6, total 11 gives 5 + 6 = 11
            // >= 11, so it loads; a short list still at row 0 never triggers.
            if (isLoading == false && firstVisibleItem > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                // More pages remain when totalPages exceeds currentPage; with total 3 and current
                // 1 it loads, and getOrderHistory then asks for page 2.
                if (paging == null || paging.getTotalPages() > paging.getCurrentPage()) {
                    /** Load data when last position come in visible Screen */
                    Log.d(TAG, "Loading on scroll");
                    // getOrderHistory sets isLoading, so later scroll events skip this block until
                    // the response clears it.
                    getOrderHistory();
                    // Add loading view at bottom.
                    if (CommonUtils.isConnectionAvailable(getActivity())) {
                        // The footer is added only when the list has none, so repeated scroll
                        // events do not stack loading views.
                        if (footerView != null && orderHistoryList.getFooterViewsCount() == 0) {
                            orderHistoryList.addFooterView(footerView, null, false);
                            footerView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Listener for Order History Adapter.
     */
    private OrderHistoryAdaptorListener orderHistoryAdaptorListener = new OrderHistoryAdaptorListener() {

        @Override
        public void onReorderButtonClicked(int position, Order orderItem, boolean preventReOrderForDiff) {
            Log.v(TAG, "Position:" + position + "::Order:" + orderItem);
            // The order and the reorder flags travel to OrdersTabActivity as intent extras.
            Intent intent = new Intent(activity, OrdersTabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_extra_store_is_reorder", true);
            bundle.putParcelable("intent_extra_store_reorder_item", orderItem);

            // When preventReOrderForDiff is set the reorder is flagged as a new order; otherwise
            // the discount list of the passed Order object is replaced with an empty one before it
            // is sent.
            if (preventReOrderForDiff) {
                bundle.putBoolean("intent_extra_store_is_reorder_with_new_order", true);
            } else {
                if (orderItem != null && orderItem.getOrderDiscounts() != null) {
                    orderItem.setOrderDiscounts(new ArrayList<>(0));
                }
                bundle.putBoolean("intent_extra_store_is_reorder_with_new_order", false);
            }

            intent.putExtras(bundle);

            // Resets the shared OrderManager to the brand's default order method and clears the
            // delivery address fields before the reorder screen starts.
            OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);

            activity.startActivity(intent);

        }

        @Override
        public void onCallButtonClicked(String storeId) {

            // Without telephony only a toast is shown. The store id is saved first because the
            // permission result or a later service bind continues the lookup without it being
            // passed again.
            if (CommonUtils.isTelephonyEnabled(getActivity())) {
                OrdersHistoryFragment.this.storeId = storeId ;


                // From Android M, CALL_PHONE must be granted at runtime; if it is missing, the
                // lookup continues only in onRequestPermissionsResult once it is granted.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // no permission
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSIONS_REQ_CODE);
                    } else {
                        // has permission
                        getStorePhoneNumber();
                    }

                } else {
                    getStorePhoneNumber();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void progressShow(String progressMessage){
            showProgressDialog(progressMessage);
        }

        @Override
        public void progressDismiss() {
            stopProgressDialog();
        }

        @Override
        public void onMarkImHere(String orderId) {
            // Stored in a field rather than passed so markImHere can be re-run unchanged by the
            // service connection.
            OrdersHistoryFragment.this.orderIdToMarkAsImHere = orderId;
            markImHere();
        }

        @Override
        public void onimHereButtonRootLayout(FrameLayout layout) {
            imHereButtonRootLayout = layout;
        }
    };

    /**
     * Needs a connection and a bound ImHereService. It reads the user id from the cached user
     * details, sends the arrival for the stored order id and shows the server's message as a
     * custom alert. If the service is not yet bound it binds, and markImHereServiceConnection
     * calls this again.
     */
    private void markImHere() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (imHereService != null) {
                try {
                    showProgressDialog(getString(R.string.prog_title_mark_im_here));
                    // The user id comes from the application's simple cache under the
                    // "user_details_cache" key, cast to UserDetailsResponse.
                    UserDetailsResponse userDetailsResponse = ((UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get(
                            "user_details_cache"));
                    String userId = userDetailsResponse.getUserId();
                    // The progress dialog shown above is closed in the response callback or in the
                    // catch block.
                    imHereService.markImHere(userId, orderIdToMarkAsImHere, new ImHereListener() {
                        @Override
                        public void onImHereResponseMessage(final String message) {
                            stopProgressDialog();
                            CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialogListener() {
                                                               @Override
                                                               public void onCustomAlertDialogClicked(ButtonEvent event, CustomAlertDialogType type) {
                                                                   // Only OK on this custom alert updates the list;
                                                                   // dismissing it leaves the button visible.
                                                                   if (type == CustomAlertDialogType.CUSTOM_ERROR) {
                                                                       switch (event) {
                                                                           case OK:
                                                                               Log.v(TAG, "Custom Alert Dialog ok clicked.");
                                                                               // Each order whose id matches the stored one has its
                                                                               // arrival button flag cleared so the adapter stops
                                                                               // showing it, and the layout reported by the adapter
                                                                               // is hidden at once.
                                                                               for (int i = 0; i < orderHistoryArrayList.size(); i++) {
                                                                                   if(orderHistoryArrayList.get(i).getOrderId() == orderIdToMarkAsImHere) {
                                                                                       orderHistoryArrayList.get(i).setDisplayImHereButton(false);
                                                                                       imHereButtonRootLayout.setVisibility(View.GONE);
                                                                                   }
                                                                               }

                                                                               break;
                                                                           default:
                                                                               break;
                                                                       }
                                                                   }
                                                               }
                                                           }
                                    , CustomAlertDialogType.CUSTOM_ERROR, message);
                        }
                    });


                } catch (IncentivioException e) {
                    // A failure raised while sending closes progress and shows a generic error
                    // with no listener, so it offers no retry.
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                getActivity().bindService(new Intent(getActivity(), ImHereService.class), markImHereServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }else {CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET,
                null);}


    }

    /**
     * Service connection for imHere service to mark imHere.
     */
    private final ServiceConnection markImHereServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Once bound, markImHere runs again and now takes the branch that sends the request.
            imHereService = ((LocalBinder<ImHereService>) binder).getService();
            if (imHereService != null) {
                markImHere();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imHereService = null;
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the CALL_PHONE request is handled; a grant continues the lookup for the saved
        // storeId, and a denial or an empty result array shows a toast.
        switch (requestCode) {
            case CALL_PERMISSIONS_REQ_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getStorePhoneNumber();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Resets paging to null so the next fetch starts at page 0, empties the shared list, and
     * installs a new adapter over it. isLoading is cleared so a page request still in flight does
     * not block this fresh load.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            paging = null;
            orderHistoryArrayList.clear();
            adapter = new OrdersHistoryArrayAdaptor((AppCompatActivity) getActivity(), orderHistoryArrayList, orderHistoryItemAdapterListener);
            adapter.setOrderHistoryAdaptorListener(orderHistoryAdaptorListener);
            orderHistoryList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            isLoading = false;
            getOrderHistory();

        }
    };

    /**
     * Method to initiate locations library to fetch locations detail.

     */
    private void getStorePhoneNumber() {
        // Requires a connection; when the service is not bound yet it binds, and the connection
        // callback calls this method again.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (orderLocationService != null) {
                try {
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    // The request is asynchronous; the progress dialog shown next is closed by
                    // orderLocationDetailListener on success or error.
                    orderLocationService.getOrderLocationsDetail(storeId);
                    showProgressDialog(getString(R.string.prog_title_get_phone_no));
                } catch (IncentivioException e) {
                    // A synchronous failure shows a generic error; no progress dialog has been
                    // opened yet on this path.
                    Log.d(TAG, "Exception Occurred:"+e.getErrorMessage());
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent i = new Intent(getActivity(), OrderLocationService.class);
                getActivity().bindService(i, orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET,
                    null);
        }

    }

    private void openCallIntent(String storePhoneNumber){
        // A non-empty number is dialed directly with ACTION_CALL and a tel: URI, which relies on
        // the CALL_PHONE permission checked earlier; otherwise a no-number message is shown.
        if (storePhoneNumber != null && !storePhoneNumber.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + storePhoneNumber));
            startActivity(intent);
        } else {

            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR,
                    getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
        }
    }

    /**
     * Method to display special instruction dialog box.
     *
     * @param orderItem     selected orderItem
     */
    private void showInstructionsDialog(OrderItem orderItem) {
        // Opens SpecialInstructionsFragment as a dialog for the tapped item, passing null as its
        // second data argument.
        FragmentManager fm = getFragmentManager();
        SpecialInstructionsFragment specialInstructionsFragment = new SpecialInstructionsFragment();
        specialInstructionsFragment.setData(orderItem, null);
        specialInstructionsFragment.show(fm, SpecialInstructionsFragment.TAG);
    }

    /**
     * Method to update screen with Order History response.
     */
    @Override
    public void onGetOrderHistorySuccess(OrderHistoryResponse response) {
        // Stops the pull-to-refresh spinner and clears isLoading so scrolling can request the next
        // page.
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
        if (response != null && response.getOrders() != null) {
            if (response.getOrders().size() > 0) {
                // Orders are appended, never replaced, so pages accumulate in the order they
                // arrive.
                orderHistoryArrayList.addAll(response.getOrders());
            } else if (paging != null && paging.getCurrentPage() == 0) {
                noPastOrdersTextView.setVisibility(View.VISIBLE);
            }

            if (response.getPaging() != null) {
                // The server's paging replaces the local one, giving the scroll listener its total
                // page count.
                paging = response.getPaging();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
        }
        // The loading footer is removed and hidden on every success, including a null response.
        orderHistoryList.removeFooterView(footerView);
        footerView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();

    }

    /**
     * Method to update screen with Error Generated while fetching Order History.
     */
    @Override
    public void onGetOrderHistoryError(IncentivioException exception) {
        swipeRefreshLayout.setRefreshing(false);
        // Marks the failure so Retry in the generic alert calls getOrderHistory again.
        isGetOrderHistoryError = true;
        isLoading = false;
        if (paging != null) {
            // Rolls back the page increment so a retry asks for the same page. Example: page 2
            // fails, current becomes 1, and the next call increments back to 2; a failed page 0
            // becomes -1 and the next call asks for 0.
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        }
        // An "invalid_token" or "unauthorized" description, compared without case, sends the user
        // back through the auth-failure handling instead of showing an error.
        if (exception != null && exception.getErrorDescription() != null
                && (exception.getErrorDescription().equalsIgnoreCase("invalid_token") || exception
                .getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
        }
        orderHistoryList.removeFooterView(footerView);
        footerView.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** Inflating the main layout of orders history fragment. */
        View view = inflater.inflate(R.layout.order_history_layout, container, false);

        /** Getting reference of expandable order history. */
        orderHistoryList = (ExpandableListView)view.findViewById(R.id.expandable_order_history);
        // Adds 10dp of padding on every side of the root layout, converted to pixels.
        LinearLayout main_order_history_layout = (LinearLayout)view.findViewById(R.id.order_history_layout);
        main_order_history_layout.setPadding(CommonUtils.dpToPx(10, getActivity()), CommonUtils.dpToPx(10, getActivity()), CommonUtils.dpToPx(10, getActivity()),
                CommonUtils.dpToPx(10, getActivity()));

        /** Removing the dividers between groups in order history list. */
        orderHistoryList.setDividerHeight(0);
        // Kept for later use when binding, unbinding and starting the reorder activity.
        activity = getActivity();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels, used to place the group indicator near the right edge.
        int width = displayMetrics.widthPixels;

        /** Adding child divider in order history list. */
        orderHistoryList.setChildDivider(ContextCompat.getDrawable(getActivity(),R.color.order_history_item_bg));

        /** Changing indicator layout of Expandable list view. */
        orderHistoryList.setIndicatorBounds(width - GetPixelFromDips(60), width - GetPixelFromDips(5));

        /** Setting expand listener for item of expandable list view. */
        orderHistoryList.setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group so at most one order is expanded at a time.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    orderHistoryList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
                adapter.notifyDataSetChanged();
            }
        });

        /** Adding scrolling listener for list view. */
        orderHistoryList.setOnScrollListener(onScrollListener);

        /** Setting up adapter for expandable list view. */
        adapter = new OrdersHistoryArrayAdaptor((AppCompatActivity) getActivity(), orderHistoryArrayList, orderHistoryItemAdapterListener);
        // The adapter reports row actions back through orderHistoryAdaptorListener and item
        // actions through orderHistoryItemAdapterListener.
        adapter.setOrderHistoryAdaptorListener(orderHistoryAdaptorListener);
        orderHistoryList.setAdapter(adapter);
        /** Refreshing order history functionality. */
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.order_history_layout_swipe_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        /** Loading view displayed at the bottom of order history while fetching more order history. */
        footerView = View.inflate(getActivity(), R.layout.loading, null);
        // The footer starts hidden and is shown only while a later page is loading.
        footerView.setVisibility(View.GONE);
        orderHistoryList.addFooterView(footerView, null, false);

        noPastOrdersTextView = (TextView)view.findViewById(R.id.no_past_orders_text_view);
        CommonUtils.setTextViewStyle(getActivity(), noPastOrdersTextView, TextViewTypes.SHORT_DESCRIPTION);

        return view;
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating. Example: 5dp at density 1.5 gives 7.5 + 0.5 = 8.
     */
    public int GetPixelFromDips(float pixelDensity)
    {
        return (int) (pixelDensity * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume binds the history service and the bind loads page 0. On later resumes
        // paging is no longer null, so each one requests the next page.
        getOrderHistory();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each connection is unbound in its own try because unbindService throws for a connection
        // that was never bound; separate blocks keep one failure from skipping the others.
        try{
            activity.unbindService(orderHistoryServiceConnection);
        }
        catch (Exception e) {
            Log.v(TAG,"Exception Occurred:"+e.getMessage());
            e.printStackTrace();
        }

        try{
            activity.unbindService(markImHereServiceConnection);
        }
        catch (Exception e) {
            Log.v(TAG,"Exception Occurred:"+e.getMessage());
            e.printStackTrace();
        }

        try{
            activity.unbindService(orderLocationServiceConnection);
        }
        catch (Exception e) {
            Log.v(TAG,"Exception Occurred:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Method to initiate order history service for fetching Order History.
     */
    public void getOrderHistory() {
        // Without a connection it shows a no-internet alert and flags an error so Retry can try
        // again.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (orderHistoryService != null) {
                // The listener is reattached on every call before a request is made.
                orderHistoryService.setOrderHistoryListener(this);
                // Returns without requesting while a page is in flight; the success or error
                // callback clears the flag.
                if (isLoading == false) {
                    isLoading = true;
                    if (paging == null) {
                        try {
                            paging = new Paging();
                            // The first request asks for 10 orders starting at page 0.
                            paging.setCount(10);
                            paging.setCurrentPage(0);
                            Log.v(TAG, "Current Page: " + paging.getCurrentPage());
                            orderHistoryService.getOrderHistory(paging, false);
                            // With an empty list the swipe spinner shows progress instead of the
                            // footer. Before KitKat the footer is added, the adapter is set again
                            // and the footer removed, since older ListView accepts footers only
                            // before setAdapter.
                            if (orderHistoryArrayList.size() <= 0) {
                                swipeRefreshLayout.setRefreshing(true);
                                if (footerView != null) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                        orderHistoryList.addFooterView(footerView, null, false);
                                        orderHistoryList.setAdapter(adapter);
                                        orderHistoryList.removeFooterView(footerView);
                                    } else {
                                        orderHistoryList.removeFooterView(footerView);
                                    }
                                    footerView.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // With orders already shown, the loading footer is added at the
                                // bottom while the next page loads.
                                if (footerView != null) {
                                    orderHistoryList.addFooterView(footerView, null, false);
                                    footerView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (IncentivioException e) {
                            Log.e(TAG, e.getErrorMessage());
                            // A synchronous failure discards the new paging so the next call
                            // retries page 0.
                            paging = null;
                            isLoading = false;
                        }
                    } else {
                        try {
                            // Moves to the next page before requesting it; onGetOrderHistoryError
                            // or the catch below undoes this if the request fails.
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                            Log.v(TAG, "Current Page: " + paging.getCurrentPage());
                            orderHistoryService.getOrderHistory(paging, false);
                            if (orderHistoryArrayList.size() <= 0) {
                                swipeRefreshLayout.setRefreshing(true);
                                if (footerView != null) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                        orderHistoryList.addFooterView(footerView, null, false);
                                        orderHistoryList.setAdapter(adapter);
                                        orderHistoryList.removeFooterView(footerView);
                                    } else {
                                        orderHistoryList.removeFooterView(footerView);
                                    }
                                    footerView.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (footerView != null) {
                                    orderHistoryList.addFooterView(footerView, null, false);
                                    footerView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (IncentivioException e) {
                            Log.e(TAG, e.getErrorMessage());
                            // Undoes the increment so the same page is requested again next time.
                            paging.setCurrentPage(paging.getCurrentPage() - 1);
                            isLoading = false;
                        }
                    }
                }
            } else {
                isLoading = false;
                // The history connection stores the service and calls this method again, which
                // then sends the request.
                activity.bindService(new Intent(activity, OrderHistoryService.class), orderHistoryServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isLoading = false;
            isGetOrderHistoryError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Thin wrapper so listeners and service callbacks share one progress dialog from the base
     * fragment.
     */
    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    /**
     * Public counterpart that closes the base fragment's progress dialog; also called from the
     * adapter's progressDismiss callback.
     */
    public void stopProgressDialog() {
        closeCustomProgressDialog();
    }
}
