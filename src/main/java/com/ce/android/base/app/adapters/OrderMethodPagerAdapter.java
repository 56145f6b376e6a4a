/*
 * Supplies the pages of a ViewPager2 that offers pickup at position 0 and delivery at position 1,
 * or a single page when one order type is removed. Fragments are built from the context, listener,
 * store and flow flags stored by setData, so setData must be called before pages are created. For
 * delivery, an external-link fragment or the in-app delivery fragment is chosen from app configs.
 * The Places SDK is initialised before either kind is built.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ExternalDeliveryFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.fragment.OrdersPickupFragment;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.google.android.libraries.places.api.Places;

public class OrderMethodPagerAdapter extends FragmentStateAdapter {


    private Context context;
    private OrdersBaseFragment.OrdersFragmentListener orderListener;
    private Store store;

    private boolean isEasyOrder;
    private OrdersBaseFragment.OrderType removedOrderType;
    private int fragmentCount = 2; // Since we have only 2 fragments.

    private String TAG = "OrderMethodPagerAdapter";
    private boolean isChangePickupTimeFlow;
    private PresetOrderConfig presetOrderConfig;
    private boolean isOrderPreparationErrorFlow;

    public OrderMethodPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // With one page the position is ignored. A removed delivery type gives pickup, and any
        // other removed type gives delivery. If no type was recorded, the position mapping below
        // applies.
        if (fragmentCount == 1 && removedOrderType != null) {
            // With 1 tab we go to the fragment of the remaining order type
            return removedOrderType.equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) ? loadPickupFragment() : loadDeliveryFragment();
        }

        // Return a NEW fragment instance in createFragment(int)
        if (position == 0) {
            return loadPickupFragment();
        } else if (position == 1) {
            return loadDeliveryFragment();
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return fragmentCount;
    }

    /**
     * Both setters only store values that createFragment and getItemCount read.
     */
    public void setRemovedTabType(OrdersBaseFragment.OrderType removedOrderType) {
        this.removedOrderType = removedOrderType;
    }

    public void setItemCount(int fragmentCount) {
        this.fragmentCount = fragmentCount;
    }

    /**
     * Context is needed later for Places initialisation and for the log message in
     * initializePlacesApiInDelivery.
     */
    public void setData(Context context, OrdersBaseFragment.OrdersFragmentListener orderListener, Store store, boolean isChangePickupTimeFlow, boolean isEasyOrder, PresetOrderConfig presetOrderConfig, boolean isOrderPreparationErrorFlow) {
        this.context = context;
        this.orderListener = orderListener;
        this.store = store;
        this.isChangePickupTimeFlow = isChangePickupTimeFlow;
        this.isEasyOrder = isEasyOrder;
        this.presetOrderConfig = presetOrderConfig;
        this.isOrderPreparationErrorFlow = isOrderPreparationErrorFlow;
    }

    private OrdersPickupFragment loadPickupFragment() {
        OrdersPickupFragment fragment = new OrdersPickupFragment();
        fragment.setOrdersFragmentListener(orderListener);
        fragment.setStore(store);
        Bundle bundle = new Bundle();
        // The change-pickup-time flag is written when the brand defaults to pickup during that
        // flow, or whenever this is an easy order. In an easy order outside that flow, false is
        // written explicitly.
        if ((IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()
                && isChangePickupTimeFlow) || isEasyOrder) {
            bundle.putBoolean("intent_extra_change_pickup_time", isChangePickupTimeFlow);
        }
        bundle.putBoolean("intent_extra_order_prep_error", isOrderPreparationErrorFlow);
        bundle.putBoolean("is_easy_order", isEasyOrder);
        // The fulfilment time is added only when both the config and its time exist. The config
        // itself is always written, even when null.
        if (presetOrderConfig != null && presetOrderConfig.getRequestedFulfillTime()!= null) {
            bundle.putString("fulfillmentTime_key", presetOrderConfig.getRequestedFulfillTime());
        }
        bundle.putParcelable("easy_order_key", presetOrderConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment loadDeliveryFragment() {
        initializePlacesApiInDelivery();
        // External-link delivery requires non-null app configs with the flag set. That fragment
        // receives only the store: no listener and no arguments.
        if (IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs() != null && IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().isDeliveryExternalLinksEnabled()) {
            ExternalDeliveryFragment fragment = new ExternalDeliveryFragment();
            fragment.setStore(store);
            return fragment;
        } else {
            OrdersDeliveryFragment fragment = new OrdersDeliveryFragment();
            fragment.setOrdersFragmentListener(orderListener);
            fragment.setStore(store);
            Bundle bundle = new Bundle();
            // Unlike the pickup page, the flag is written as true, and only under the
            // brand-default-pickup condition; an easy order alone does not set it.
            if ((IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()
                    && isChangePickupTimeFlow)) {
                bundle.putBoolean("intent_extra_change_pickup_time", true);
            }
            bundle.putBoolean("intent_extra_order_prep_error", isOrderPreparationErrorFlow);
            bundle.putParcelable("easy_order_key", presetOrderConfig);
            bundle.putBoolean("is_easy_order", isEasyOrder);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    private void initializePlacesApiInDelivery() {
        String placesApiKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPlacesApiKey();
        if (!TextUtils.isEmpty(placesApiKey)) {
            // Places is initialised once per process; later delivery pages skip initialisation. A
            // null or empty key skips it entirely and logs a debug message instead.
            if (!Places.isInitialized()) {
                Places.initialize(context, placesApiKey);
            }
        } else {
            Log.d(TAG, context.getString(R.string.error_message_places_api_key_empty));
        }
    }
}
