/*
 * A tabbed store picker with a list tab and an optional map tab, set up from fragment arguments,
 * brand settings and app configs. Loaded stores are shared through locationStoreListener, which is
 * handed to the view pager adapter and flags the map fragment for a refresh whenever the stores
 * change. A catering checkbox, when it is shown, restarts the host activity with updated
 * arguments. The selected tab index is stored in MainActivity.CATERING_SELECTED_TAB_ID and
 * restored each time the view is created. A separate path binds OrderLocationService, fetches the
 * brand's configured store, and opens either the orders tab or the category list depending on
 * whether that store accepts delivery or pickup orders.
 */
package com.ce.android.base.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.adapters.StoresTabsViewPagerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Objects;

public class StoresTabFragment extends RootFragment {

    /**
     * Only MENU is checked in this class, when it builds the extras for the orders tab.
     */
    public enum StoresFragmentMode {
        MENU, LOCATION
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;
    private StoresTabsViewPagerAdaptor viewPagerAdapter;

    private TextView listTextView = null, mapTextView = null;
    public static final int TAB_ID_LIST = 0;
    /**
     * This is the index of the map tab, and the tab removed when maps are turned off.
     */
    private final int TAB_ID_MAP = 1;

    //*******************variables for menu browsing ***************/
    private boolean isMenuBrowsing;
    /**
     * When this flag is true, an active custom catalog does not force menu browsing.
     */
    private boolean isComingFromMenuDrawer;
    private StoresFragmentMode storesFragmentMode;
    // Holds the loaded stores and tells the map tab to refresh when they change
    protected LocationStoreListener locationStoreListener = new LocationStoreListener() {
        // This stays null until the adapter's fragments call setStores.
        List<Store> storeList;

        @Override
        public List<Store> getStores() {
            return storeList;
        }

        @Override
        public void setStores(List<Store> stores) {
            this.storeList = stores;
            // If the adapter has not created the map fragment yet, there is nothing to flag, and
            // the new stores are only stored.
            if (viewPagerAdapter.getMapFragmentInstance() != null) {
                viewPagerAdapter.getMapFragmentInstance().isUpdateMapData(true);
            }
        }
    };
    private boolean isCatering;
    public static final String IS_MENU_BROWSE = "is_menu_browse";
    public static final String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";

    /**
     * The adapter's tab fragments use this shared holder to pass the store list between the list
     * and map tabs.
     */
    public interface LocationStoreListener {
        List<Store> getStores();
        void setStores(List<Store> stores);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null)
            rootView = inflater.inflate(R.layout.store_tab_layout, container, false);

        // Get the arguments to this fragment
        Bundle arguments = getArguments();
        // Without arguments, the flags stay false and the mode stays null.
        if (arguments != null) {
            isMenuBrowsing = arguments.getBoolean(IS_MENU_BROWSE);
            storesFragmentMode = (StoresFragmentMode) arguments.getSerializable(STORE_FRAGMENT_MODE_TYPE);
            isComingFromMenuDrawer = arguments.getBoolean("coming_from_menu_drawer");
            isCatering = arguments.getBoolean("is_catering");
        }

        // check if custom catalog is enable or not
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().supportCustomCatalogConfigs()) {
            AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
            // An active custom catalog switches the fragment into menu browsing, unless it was
            // opened from the menu drawer.
            if (!isComingFromMenuDrawer && appConfigs != null && appConfigs.getCustomCatalog() != null && appConfigs.getCustomCatalog().isIsActive()) {
                isMenuBrowsing = true;
            }
        }

        LinearLayout showCatringLayout = rootView.findViewById(R.id.show_catering_layout);
        MaterialCheckBox catringCheckbox = rootView.findViewById(R.id.show_catering_checkbox);
        TextView checkBoxTextView = rootView.findViewById(R.id.show_catering_checkbox_text);
        // check if catering layout is enable then set visibility catering layout true
        AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        // The checkbox is shown when the brand allows it and app configs enable catering, or when
        // catering is already on, so the user can turn it back off.
        if((!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCateringLocationsCheckBoxDisabled() && appConfigs != null && appConfigs.isCatering()) || isCatering) {
            catringCheckbox.setChecked(isCatering);
            CommonUtils.setTextViewStyle(getActivity(), checkBoxTextView, TextViewUtils.TextViewTypes.LABELS);
            catringCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // Toggling the box relaunches the activity with the same intent, carrying every
                // current flag plus the new catering value. The same arguments bundle is updated
                // and copied into the intent.
                if (getActivity() != null && arguments != null) {
                    Intent intent = getActivity().getIntent();
                    arguments.putBoolean(IS_MENU_BROWSE, isMenuBrowsing);
                    arguments.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
                    arguments.putBoolean("is_catering", isChecked);
                    arguments.putSerializable(STORE_FRAGMENT_MODE_TYPE,storesFragmentMode);
                    intent.putExtras(arguments);
                    getActivity().finish();
                    startActivity(intent);
                    // Passing 0 and 0 suppresses the transition animation, so the relaunch looks
                    // like an in-place refresh.
                    getActivity().overridePendingTransition(0, 0);
                }
            });

            showCatringLayout.setVisibility(View.VISIBLE);
        }
        // Get the view pager and setup tabs dynamically
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager_store_tab);
        viewPagerAdapter = new StoresTabsViewPagerAdaptor(getActivity().getSupportFragmentManager());
        viewPagerAdapter.setData(isCatering, isMenuBrowsing,isComingFromMenuDrawer,storesFragmentMode,locationStoreListener);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = rootView.findViewById(R.id.store_tab_layout);
        // The map tab is removed only when there is more than one tab. For example, if the app is
        // menu browsing with menu-browsing maps enabled but maps in general disabled, the first
        // test fails, the else branch runs, and the tab is still removed.
        if (tabLayout.getTabCount() > TAB_ID_MAP) {
            if (isMenuBrowsing && !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMenuBrowsingMapsEnable()) {
                tabLayout.removeTabAt(TAB_ID_MAP);
            } else if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMapsEnable()) {
                tabLayout.removeTabAt(TAB_ID_MAP);
            }
        }
        // This runs after any tab removal, so custom views are made only for the tabs that remain.
        changeTabFontStyle(tabLayout);

        // The two listeners keep the pager and the tabs in sync in both directions: swiping
        // selects the tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabTextStyleChange(tab, true);
                // The stored value survives this fragment's lifetime, so the same tab is selected
                // when the view is rebuilt, including after the catering relaunch.
                MainActivity.CATERING_SELECTED_TAB_ID = getSelectionTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabTextStyleChange(tab, true);
            }
        });
        tabLayout.selectTab(tabLayout.getTabAt(MainActivity.CATERING_SELECTED_TAB_ID));
        // The receiver is registered on every view creation and unregistered in onDestroyView, so
        // each registration is paired with a removal.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationBroadcastReceiver,
                new IntentFilter("com.ce.android.base.app.util.location_util_broadcast"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationBroadcastReceiver);
        super.onDestroyView();
    }

    private void changeTabFontStyle(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab gets its own inflated label. All labels start with the deselected colour,
            // and the selection listener later recolours the chosen one.
            TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_text, null);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTabTextUpperCase()) {
                tv.setAllCaps(true);
            }
            CommonUtils.setTextViewStyle(getActivity(), tv, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_item_deselected_color));
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tv);
        }
    }

    private void tabTextStyleChange(TabLayout.Tab tab, boolean selected) {
        // Tabs without a custom label are left unchanged.
        TextView view = (TextView) tab.getCustomView();
        if (view != null) {
            if (selected) {
                CommonUtils.setTextViewStyle(getContext(), view, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                view.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_item_selected_color));
                tabLayout.getTabAt(tab.getPosition()).setCustomView(view);

            } else {
                CommonUtils.setTextViewStyle(getContext(), view, TextViewUtils.TextViewTypes.TAB_NAVIGATION);
                view.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_item_deselected_color));
                tabLayout.getTabAt(tab.getPosition()).setCustomView(view);
            }
        }
    }

    /**
     * Order location service implementation
     */

    private OrderLocationService orderLocationService;
    private final BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This fires for the location broadcast registered in onCreateView.
            viewPager.setCurrentItem(viewPager.getCurrentItem());
        }
    };

    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
                                  CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            // Retry reruns the store fetch for every alert type except CUSTOM_ERROR. Other buttons
            // do nothing.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR &&
                    event == CustomAlertDialog.ButtonEvent.RETRY) {
                getOrderLocationDetail();
            }

        }
    };

    /**
     * This runs in two stages. If the service is not bound yet, it binds the service, and
     * onServiceConnected calls this method again to do the fetch. Connectivity is checked first,
     * so an offline device only sees the no-internet alert.
     */
    private void getOrderLocationDetail() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            if (orderLocationService != null) {
                try {
                    showProgressDialog(getString(R.string.prog_title_get_order_locations));
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    // The store fetched is always the brand's configured store id, not one the
                    // user picked.
                    orderLocationService.getOrderLocationsDetail(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getConfigurableStoreId());
                } catch (IncentivioException e) {
                    // A synchronous failure closes the progress dialog and shows a generic error
                    // that offers a retry.
                    stopProgressDialog();
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent intent = new Intent(getActivity(), OrderLocationService.class);
                getActivity().bindService(intent, orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }

    }

    private final OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {
        @Override
        public void onOrderLocationDetailSuccess(Store store) {
            stopProgressDialog();
            if (store != null) {
                loadStoreActivity(store);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException e) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    //Defining the service connection callbacks
    private final ServiceConnection orderLocationServiceConnection = new ServiceConnection() {
        // The binder is expected to be a LocalBinder that exposes the service instance.
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // Cast the IBinder and get the OrderLocationService instance
            orderLocationService = (OrderLocationService) ((LocalBinder) serviceBinder).getService();

            if (orderLocationService != null) {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                // call method to get the order location detail
                getOrderLocationDetail();
            }

        }

        // Clearing the reference makes the next fetch bind the service again.
        public void onServiceDisconnected(ComponentName arg0) {
            orderLocationService = null;
        }
    };

    /**
     * isOrderable is true when the store accepts delivery or pickup, and isMenuButtonVisible is
     * always its opposite. A pickup-only store opens the orders tab. A store that accepts neither
     * opens the category list with the menu button flag set to true.
     */
    private void loadStoreActivity(Store store){
        boolean isOrderable;
        boolean isMenuButtonVisible;

        if((!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted())){
            isOrderable = false;
        }else{
            isOrderable = true;
        }

        if((!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted())){
            isMenuButtonVisible = true;
        }else{
            isMenuButtonVisible = false;
        }

        if(isOrderable) {
            try {
                Intent intent = new Intent();
                intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(
                        IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                Bundle bundle = new Bundle();
                bundle.putParcelable("location.store", store);
                // This extra tells the orders tab whether the picker was opened in menu mode.
                bundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresFragmentMode.MENU);
                bundle.putBoolean("intent_extra_store_has_order_capability", true);
                intent.putExtras(bundle);
                // The brand's default order method is set on the shared order manager before the
                // orders screen starts.
                OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                        .getDefaultOrderMethod());
                getActivity().startActivity(intent);
                // With a custom catalog enabled, this picker activity is closed, so going back
                // does not return to it.
                if(CommonUtils.isCustomCatalogEnabledFromAppConfig()){
                    getActivity().finish();
                }
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            }
        }else{
            try {
                Intent intent = new Intent();
                intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(
                        IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
                Bundle bundle = new Bundle();
                bundle.putParcelable("location.store", store);
                bundle.putBoolean("intent_extra_store_has_order_capability", false);
                bundle.putBoolean("intent_extra_store_menu_button_available", isMenuButtonVisible);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                if(CommonUtils.isCustomCatalogEnabledFromAppConfig()){
                    getActivity().finish();
                }
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Every position other than the list tab maps to the map tab id. For example, 0 returns 0, and
     * 1 or 2 return 1.
     */
    private int getSelectionTab(int position){
        if(position == TAB_ID_LIST){
            return TAB_ID_LIST;
        }else {
            return TAB_ID_MAP;
        }
    }
}
