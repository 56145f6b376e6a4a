/*
 * Compound checkout bar that inflates its own layout and shows the order's item count or
 * order-type label, plus the total price, all read from the shared OrderManager and app
 * singletons. The constructors inflate and style the child views. The values are first filled in
 * onAttachedToWindow; after that, updateLayout can refresh them on demand, and calls made before
 * attachment are ignored. setLayoutMode switches the action text or rebuilds the cart row.
 * setTotalAmount and setItemCount let callers overwrite the texts directly, though a later refresh
 * replaces them.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.sdk.domain.appconfig.AppConfigResponse;

public class CustomCheckoutLayout extends LinearLayout {
	
	/**
	 * Chooses how updateCustomCheckoutLayout arranges the bar. VIEW_ORDER is the starting value
	 * but is only applied once setLayoutMode is called.
	 */
	public enum LayoutMode {
		CHECK_OUT,VIEW_ORDER
	}
	
	private LayoutMode layoutMode = LayoutMode.VIEW_ORDER;
	
	private TextView totalCountTextView;
	private TextView viewOrderCheckoutTextView;
	private TextView totalValueTextView;
	private LinearLayout cartLinearLayout;
	private ImageView cartImageView;
	/**
	 * Set on first attach and never cleared here; it gates updateLayout so refreshes only run
	 * after the first fill.
	 */
	private boolean isAttachedToWindow = false;
	
	public void setLayoutMode(LayoutMode mode) {
		this.layoutMode = mode;
		
		updateCustomCheckoutLayout();
	}
	
	/**
	 * Needs the views found in initializeCustomCheckoutLayout, so it relies on the constructors
	 * having run. CHECK_OUT only changes the action text and its spoken description; any other
	 * mode clears the cart row and rebuilds it as the count text followed by the cart image.
	 */
	private void updateCustomCheckoutLayout() {
		
		if(layoutMode == LayoutMode.CHECK_OUT){
			viewOrderCheckoutTextView.setText(getResources().getText(R.string.check_out_text));

			CommonUtils.setContentDescriptionForView(viewOrderCheckoutTextView, getResources().getText(R.string.check_out_pop_text).toString(),getContext());

		}else{
			cartLinearLayout.removeAllViews();
			cartLinearLayout.addView(totalCountTextView);
			cartLinearLayout.addView(cartImageView);
		}
	}
	
	//Load a value to amount text view
	public void setTotalAmount(String amount) {
		totalValueTextView.setText(amount);
	}

    public void setItemCount(String itemCount) {
        totalCountTextView.setText(itemCount);
    }

	public CustomCheckoutLayout(Context context) {
		
		super(context);
		initializeCustomCheckoutLayout(context, null);
	}
	
	public CustomCheckoutLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		initializeCustomCheckoutLayout(context, attrs);
	}
	
	public CustomCheckoutLayout(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		initializeCustomCheckoutLayout(context, attrs);
	}
	
	private void initializeCustomCheckoutLayout(Context context, AttributeSet attrs) {
		
		// Inflating with this as root attaches the layout's views to this LinearLayout, which is
		// why the findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.custom_checkout_layout, this);
		
		cartLinearLayout = (LinearLayout) findViewById(R.id.custom_checkout_linear_layout_cart_layout);
		totalCountTextView = (TextView) findViewById(R.id.custom_checkout_layout_total_count_text_view);
		viewOrderCheckoutTextView = (TextView) findViewById(R.id.custom_checkout_layout_view_order_checkout_text_view);
		totalValueTextView = (TextView) findViewById(R.id.custom_checkout_layout_total_value_text_view);

        CommonUtils.setTextViewStyle(context, totalCountTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
        CommonUtils.setTextViewStyle(context, viewOrderCheckoutTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
        CommonUtils.setTextViewStyle(context, totalValueTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);

		cartImageView = (ImageView) findViewById(R.id.custom_checkout_layout_trolley_image_view);
		
	}

	@Override
	protected void onAttachedToWindow(){
		
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        updateLayoutWithValues();

	}

	public void updateLayout(){

		if(isAttachedToWindow){
			updateLayoutWithValues();
		}

	}

	private void updateLayoutWithValues(){
		
		if(totalCountTextView != null){

			// With the brand flag on, the count text becomes an order-type label instead of an
			// item count; for example, a delivery label "Delivery" is shown as " Delivery - ".
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCheckoutScreenBottomCheckoutButtonCustomTextEnabled()) {

				if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY){
					AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

					if(appConfigResponse != null){
						// The server label map is keyed by the app's language code. A missing or
						// empty map falls back to the bundled string, but a map with no usable
						// entry for the current language leaves the previous text in place.
						if ( appConfigResponse.getOrderTypeLabels() != null && appConfigResponse.getOrderTypeLabels().getDelivery() != null && !appConfigResponse.getOrderTypeLabels().getDelivery().isEmpty() ){

							String labelDelivery = appConfigResponse.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());

							if ( labelDelivery != null && !labelDelivery.isEmpty() ) {
								labelDelivery = " " + labelDelivery + " - ";
								totalCountTextView.setText(CommonUtils.getFormattedText(labelDelivery));
							}

						} else {
							String labelDelivery = " " + getResources().getString(R.string.order_cart_delivery_label_text) + " - ";
							totalCountTextView.setText(labelDelivery);
						}
					} else {
						String labelDelivery = " " + getResources().getString(R.string.order_cart_delivery_label_text) + " - ";
						totalCountTextView.setText(labelDelivery);
					}
				} else {
					// Every order type other than delivery is treated as pickup and follows the
					// same lookup and fallback rules.
					AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

					if(appConfigResponse != null) {
						if ( appConfigResponse.getOrderTypeLabels() != null && appConfigResponse.getOrderTypeLabels().getPickup() != null && !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty() ) {

							String labelPickup = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());

							if (labelPickup != null && !labelPickup.isEmpty()) {
								labelPickup = " " + labelPickup + " - ";
								totalCountTextView.setText(CommonUtils.getFormattedText(labelPickup));
							}
						} else {
							String labelDelivery = " " + getResources().getString(R.string.order_cart_pick_up_label_text) + " - ";
							totalCountTextView.setText(labelDelivery);
						}
					} else {
						String labelDelivery = " " + getResources().getString(R.string.order_cart_pick_up_label_text) + " - ";
						totalCountTextView.setText(labelDelivery);
					}

				}

			} else {

                //Item textView
				String itemCount;
				// Picks the singular wording only for exactly one item; zero and counts above one
				// use the plural string, so 3 gives " 3" followed by the items_for text.
				if (OrderManager.getOrderManagerInstance().getTotalItemCount() == 1) {
					itemCount = " " + OrderManager.getOrderManagerInstance().getTotalItemCount() +
							getContext().getString(R.string.item_for);
				} else {
					itemCount = " " + OrderManager.getOrderManagerInstance().getTotalItemCount() +
							getContext().getString(R.string.items_for);
				}

                totalCountTextView.setText(CommonUtils.getFormattedText(itemCount));

            }
            
		}
		
		//Total item value 
		if(totalValueTextView != null){

            double totalPrice = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
			// Zero and negative totals both show the fixed "$0.00"; positive totals use the
			// two-decimal pattern, so 12.5 would read $12.50.
			String totalPriceString = "$0.00";
			
			if (totalPrice > 0) {
				totalPriceString = "$" + CommonUtils.getLocale("#0.00").format(totalPrice);
			}

            totalValueTextView.setText(totalPriceString);
            
		}
		
	}
	
}
