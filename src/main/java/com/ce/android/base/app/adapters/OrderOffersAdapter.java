/*
 * Lists the offers that can be applied to an order in a ListView, with one radio-button row per
 * offer, and tracks which row is selected and the points or money amount chosen for it. The
 * constructor preselects the offer whose ID matches a promo code and seeds the selected points or
 * amount from the order amount. getView then builds each row and binds it from those fields.
 * Points rows carry a stepped seek bar whose listener writes selectedPoints, and amount rows pair
 * a float seek bar with a formatted text field that update each other and write selectedAmount.
 * Callers read the choice back through the getters and move the selection with
 * setSelectedPosition, which rebinds every row.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderOffer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xw.repo.BubbleSeekBar;

import java.text.NumberFormat;
import java.util.List;

public class OrderOffersAdapter extends BaseAdapter {

    /**
     * Offer-type codes returned by OrderOffer.getOfferType(). They double as the ListView view
     * types, so each must stay below the count of 6 declared in getViewTypeCount.
     */
    public static final int OFFER = 3;
    public static final int POINTS = 4;
    public static final int AMOUNT = 5;

    private LayoutInflater inflater;
    private Context context;
    private List<OrderOffer> orderOffers;

    /**
     * Index of the checked row; the seek bar, text field and saved-amount line are shown only on
     * that row.
     */
    private int selectedPosition = 0;
    /**
     * Points picked on a points row. Once the seek bar has moved, this is a whole multiple of the
     * offer's point cost.
     */
    private int selectedPoints = 0;
    /**
     * Money amount picked on an amount row, in currency units; order values are divided by 1000 to
     * reach this scale.
     */
    private double selectedAmount = 0;

    private NumberFormat formatter = CommonUtils.getLocale("#0.00");
    /**
     * Set to false by the first text-change callback from any amount row's field, so only that
     * first callback leaves selectedAmount untouched. The flag belongs to the adapter, not to each
     * row.
     */
    private boolean isFirstTime = true;


    /**
     * Row widgets cached on the row view's tag. position records which list index the views were
     * built for, because points and amount rows capture that index in their listeners.
     */
    public static class ViewHolder {
        private LinearLayout pointsLayout;
        private BubbleSeekBar bubbleSeekBar;
        private TextView pointsUsedTextView;
        private TextView applicableOffersTitleTextView;
        private SquareImageView offerImage;
        private RadioButton selectOfferButton;
        private EditText valueEditText;
        private TextView amountSavedTextView;
        private LinearLayout imageLoadingLayout;
        private FrameLayout imageLayout;
        private int position;

    }

    /**
     * amount uses the order's thousandth-based scale. A null promo code, or one that matches no
     * offer ID when compared ignoring case, leaves row 0 selected with no points or amount. On the
     * first match, a variable-points offer gets (amount / discount amount) * point cost in integer
     * arithmetic: 5000 / 2000 = 2, times a cost of 100, gives 200. A variable-amount offer gets
     * amount / 1000.0, so 12500 becomes 12.5.
     */
    public OrderOffersAdapter(Context context, List<OrderOffer> orderOfferslst, String defaultPromoCode, int amount) {
        this.context = context;
        this.orderOffers = orderOfferslst;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = 0;
        if (defaultPromoCode != null) {
            for (int index = 0; index < orderOfferslst.size(); index++) {
                if (orderOfferslst.get(index).getOfferId() != null) {
                    if (orderOfferslst.get(index).getOfferId().equalsIgnoreCase(defaultPromoCode)) {
                        selectedPosition = index;
                        if (orderOfferslst.get(index).isVariablePoints()) {
                            selectedPoints = ((amount / orderOfferslst.get(index).getDiscountAmount()) * orderOfferslst.get(index).getPointsCost());
                        } else if (orderOfferslst.get(index).isVariableAmount()) {
                            selectedAmount = (amount / 1000.0);
                        }
                        break;
                    }
                }
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinds the list only when the index actually changes, which redraws the radio buttons and
     * expanded controls of the old and new rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPoints() {
        return selectedPoints;
    }

    public double getSelectedAmount() {
        return selectedAmount;
    }

    @Override
    public int getCount() {
        return orderOffers.size();
    }

    @Override
    public Object getItem(int position) {
        return orderOffers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Returns the offer's own type code. Under the BaseAdapter contract it must lie between 0 and
     * 5, matching the six view types declared above.
     */
    @Override
    public int getItemViewType(int position) {
        return orderOffers.get(position).getOfferType();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        ViewHolder holder = new ViewHolder();
        int type = getItemViewType(position);
        // A recycled view is reused as it is for OFFER rows. A points or amount row is inflated
        // again whenever the recycled view was built for a different index, because its seek bar
        // limits and listeners captured that index and that offer's values.
        if (view == null || (type != OFFER && ((ViewHolder) view.getTag()).position != position)) {
            switch (type) {
                case OFFER:
                case POINTS:
                case AMOUNT:
                    // Every type inflates the same row layout; the binding switch below decides
                    // which controls are visible.
                    vi = inflater.inflate(R.layout.order_offer_item, null);
                    holder.applicableOffersTitleTextView = (TextView) vi.findViewById(R.id.order_offer_title);
                    holder.offerImage = (SquareImageView) vi.findViewById(R.id.apply_offer_image);
                    holder.imageLoadingLayout = (LinearLayout) vi.findViewById(R.id.image_loading_layout);
                    holder.imageLayout = (FrameLayout) vi.findViewById(R.id.image_layout);
                    holder.selectOfferButton = (RadioButton) vi.findViewById(R.id.order_offer_radio_button);
                    holder.pointsLayout = vi.findViewById(R.id.points_layout);
                    holder.bubbleSeekBar = vi.findViewById(R.id.points_bar);
                    holder.pointsUsedTextView = vi.findViewById(R.id.points_used);
                    holder.valueEditText = vi.findViewById(R.id.value_editText);
                    holder.amountSavedTextView = vi.findViewById(R.id.amount_saved);
                    CommonUtils.setTextViewStyle(context, holder.applicableOffersTitleTextView, TextViewUtils.TextViewTypes.APPLICABLE_OFFERS_TITLE_TEXT);
                    CommonUtils.setTextViewStyle(context, holder.valueEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                    CommonUtils.setTextViewStyle(context, holder.pointsUsedTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    CommonUtils.setTextViewStyle(context, holder.amountSavedTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    if (orderOffers.get(position).isVariablePoints()) {
                        // Subtotal in currency units. The saving per step is the offer's discount
                        // (also divided by 1000) when the subtotal covers it, and 0.0 otherwise,
                        // so an order that is too small shows nothing saved.
                        final double preDiscountSubtotal = OrderManager.getOrderManagerInstance().getPreDiscountSubtotal() / 1000.0;
                        final int pointCost = orderOffers.get(position).getPointsCost();
                        final double discountedAmount = (preDiscountSubtotal >= (orderOffers.get(position).getDiscountAmount() / 1000.0) ? (orderOffers.get(position).getDiscountAmount() / 1000.0) : 0.0);
                        final int sectionCount = getSectionCount(position, pointCost);
                        final ViewHolder finalHolder = holder;
                        // The bar runs from 0 to sectionCount * pointCost in steps of one section,
                        // so each stop is a whole number of point-cost units: 3 sections at 100
                        // points give stops 0, 100, 200 and 300.
                        holder.bubbleSeekBar.getConfigBuilder()
                                .max(sectionCount * pointCost)
                                .min(0)
                                .sectionCount(sectionCount)
                                .seekStepSection()
                                .autoAdjustSectionMark()
                                .build();
                        holder.bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                                // Writes straight into the adapter field, so getSelectedPoints
                                // follows the bar at once. The saved amount divides progress by
                                // cost in integer arithmetic: 250 / 100 = 2 steps, times the
                                // saving per step.
                                selectedPoints = progress;
                                finalHolder.pointsUsedTextView.setText(progress + " " + context.getString(R.string.pointUsed));
                                finalHolder.amountSavedTextView.setText(formatter.format((progress / pointCost) * discountedAmount) + " " + context.getString(R.string.pointSaved));
                            }

                            @Override
                            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                            }

                            @Override
                            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                            }
                        });
                    } else if (orderOffers.get(position).isVariableAmount()) {
                        // The upper limit is the smaller of the available balance and the
                        // subtotal, truncated to one decimal so the bar never goes past the real
                        // maximum.
                        holder.bubbleSeekBar.getConfigBuilder()
                                .max(getMaxAmountTruncated(position))
                                .min(0)
                                .floatType()
                                .showProgressInFloat()
                                .build();
                        final ViewHolder finalHolder1 = holder;
                        holder.bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                                // Only user drags are echoed into the text field. Programmatic
                                // setProgress calls from the text watcher are not echoed, which
                                // stops the bar and field from updating each other in a loop.
                                if (fromUserTouch) {
                                    finalHolder1.valueEditText.setText(formatter.format(progressFloat));
                                }
                            }

                            @Override
                            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                            }

                            @Override
                            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                            }
                        });
                        // The watcher's text has its $ removed and is parsed as the new
                        // selectedAmount. Any parse or dialog failure is caught and only logged.
                        holder.valueEditText.addTextChangedListener(new NumberTextWatcher(holder.valueEditText, "$,##0.00", new NumberTextWatcher.NumberTextWatcherListener() {
                            @Override
                            public void onTextChanged(String text) {
                                try {
                                    // Skipping the first callback keeps the amount seeded by the
                                    // constructor from being replaced by the field's initial text.
                                    if (!isFirstTime) {
                                        selectedAmount = Double.parseDouble(text.replace("$", ""));
                                    }
                                    isFirstTime = false;
                                    // The limit is recomputed from the order on each edit, so it
                                    // follows the current subtotal.
                                    double maxAmount = getMaxAmount(position);
                                    if (selectedAmount <= maxAmount) {
                                        // Zero is not pushed to the bar. A value that already
                                        // matches the bar's truncated progress is also skipped, so
                                        // a drag that wrote this text does not set the bar again.
                                        if (selectedAmount != 0.0 && getTruncatedValue(selectedAmount) != finalHolder1.bubbleSeekBar.getProgressFloat()) {
                                            finalHolder1.bubbleSeekBar.setProgress(getTruncatedValue(selectedAmount));
                                        }
                                    } else {
                                        // An amount above the limit, such as 40 against a maximum
                                        // of 25.5, is reset to zero in both bar and field, and an
                                        // error dialog quotes the limit. Showing the dialog
                                        // requires the context to be an AppCompatActivity.
                                        selectedAmount = 0.0;
                                        finalHolder1.bubbleSeekBar.setProgress(getTruncatedValue(selectedAmount));
                                        finalHolder1.valueEditText.setText(formatter.format(selectedAmount));
                                        CommonUtils.displayAlertDialog(((AppCompatActivity) context).getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                                "Your loyalty points can be applied for a maximum savings of $" + maxAmount + ". Please enter a number between zero and $" + maxAmount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }));
                    }
                    break;
                default:
                    break;
            }
            // Records the index these views were built for; the reuse test above checks it the
            // next time the view is recycled.
            holder.position = position;
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        switch (type) {
            case OFFER:
                holder.imageLayout.setVisibility(View.VISIBLE);
                if (orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(
                            CommonUtils.getFormattedText(orderOffers.get(position).getTitle()));
                }
                // Loads the offer's small image asynchronously and hides the loading overlay when
                // it completes. With no image path, the launcher icon is shown and the overlay is
                // hidden immediately.
                if (orderOffers.get(position).getSmallImage() != null &&
                        orderOffers.get(position).getSmallImage().length() > 0 &&
                        !orderOffers.get(position).equals("")) {
                    final ViewHolder finalHolder = holder;
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(orderOffers.get(position).getSmallImage()),
                            holder.offerImage, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    finalHolder.imageLoadingLayout.setVisibility(View.GONE);
                                }
                            });
                } else {
                    holder.offerImage.setImageResource(R.drawable.ic_launcher);
                    holder.imageLoadingLayout.setVisibility(View.GONE);
                }
                holder.pointsLayout.setVisibility(View.GONE);
                holder.selectOfferButton.setChecked(position == selectedPosition);
                break;
            case POINTS:
                if (orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(
                            CommonUtils.getFormattedText(orderOffers.get(position).getTitle()));
                }
                if (orderOffers.get(position).getSmallImage() != null &&
                        orderOffers.get(position).getSmallImage().length() > 0 &&
                        !orderOffers.get(position).equals("")) {
                    final ViewHolder finalHolder = holder;
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(orderOffers.get(position).getSmallImage()),
                            holder.offerImage, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    finalHolder.imageLoadingLayout.setVisibility(View.GONE);
                                }
                            });
                } else {
                    holder.offerImage.setImageResource(R.drawable.ic_launcher);
                    holder.imageLoadingLayout.setVisibility(View.GONE);
                }
                // Only the selected points row expands. The bar moves to the stored points, the
                // text field is hidden, and the saved amount is recomputed the same way as in the
                // bar's listener.
                if (position == selectedPosition) {
                    holder.bubbleSeekBar.setProgress(selectedPoints);
                    holder.pointsLayout.setVisibility(View.VISIBLE);
                    holder.pointsUsedTextView.setText(selectedPoints + " " + context.getString(R.string.pointUsed));
                    holder.valueEditText.setVisibility(View.GONE);
                    final int pointCost = orderOffers.get(position).getPointsCost();
                    final double discountedAmount = (OrderManager.getOrderManagerInstance().getPreDiscountSubtotal() / 1000.0 >= (orderOffers.get(position).getDiscountAmount() / 1000.0) ? (orderOffers.get(position).getDiscountAmount() / 1000.0) : 0);
                    holder.amountSavedTextView.setText(formatter.format((selectedPoints / pointCost) * discountedAmount) + " " + context.getString(R.string.pointSaved));
                } else {
                    // Unselected rows collapse their points controls, so a recycled view does not
                    // keep another row's expanded state.
                    holder.pointsLayout.setVisibility(View.GONE);
                }
                holder.selectOfferButton.setChecked(position == selectedPosition);
                break;
            case AMOUNT:
                if (orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(
                            CommonUtils.getFormattedText(orderOffers.get(position).getTitle()));
                }
                if (orderOffers.get(position).getSmallImage() != null &&
                        orderOffers.get(position).getSmallImage().length() > 0 &&
                        !orderOffers.get(position).equals("")) {
                    final ViewHolder finalHolder = holder;
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(orderOffers.get(position).getSmallImage()),
                            holder.offerImage, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    finalHolder.imageLoadingLayout.setVisibility(View.GONE);
                                }
                            });
                } else {
                    holder.offerImage.setImageResource(R.drawable.ic_launcher);
                    holder.imageLoadingLayout.setVisibility(View.GONE);
                }
                if (position == selectedPosition) {
                    holder.pointsLayout.setVisibility(View.VISIBLE);
                    holder.pointsUsedTextView.setVisibility(View.GONE);
                    // The selected amount row shows the bar at the amount truncated to one decimal
                    // and the field at the full amount with two decimals. Setting the field text
                    // also passes through the text watcher attached above.
                    holder.bubbleSeekBar.setProgress(getTruncatedValue(selectedAmount));
                    holder.valueEditText.setVisibility(View.VISIBLE);
                    holder.valueEditText.setText(formatter.format(selectedAmount));
                    // The saved line shows only its label here; the entered amount itself appears
                    // in the text field.
                    holder.amountSavedTextView.setText(" " + context.getString(R.string.pointSaved));
                } else {
                    holder.pointsLayout.setVisibility(View.GONE);
                }
                holder.selectOfferButton.setChecked(position == selectedPosition);
                break;
        }
        return vi;
    }

    /**
     * Works out how many point-cost steps the points bar offers, returning 1 when the discount
     * exceeds the subtotal. Otherwise it multiplies the whole number of discounts the subtotal
     * covers by the cost, then caps the result by the available points. For example, subtotal
     * 25.0, discount 10.0 and cost 100 give (int) 2.5 = 2, so 200 points. With 150 points
     * available it returns 150 / 100 = 1; otherwise it returns 200 / 100 = 2.
     */
    private int getSectionCount(int position, int pointCost) {
        final double preDiscountSubtotal = OrderManager.getOrderManagerInstance().getPreDiscountSubtotal() / 1000.0;
        final double discountedAmount = (preDiscountSubtotal >= (orderOffers.get(position).getDiscountAmount() / 1000.0) ? (orderOffers.get(position).getDiscountAmount() / 1000.0) : 0.0);
        int pointToBeSpent = (int) (preDiscountSubtotal / discountedAmount) * pointCost;
        if ((orderOffers.get(position).getDiscountAmount() / 1000.0) > preDiscountSubtotal) {
            return 1;
        }
        if (orderOffers.get(position).getAvailablePoints() < pointToBeSpent) {
            return (orderOffers.get(position).getAvailablePoints() / pointCost);
        }
        return (pointToBeSpent / pointCost);
    }

    /**
     * Same limit as getMaxAmount, truncated to one decimal for the seek bar's float range.
     */
    private float getMaxAmountTruncated(int position) {
        final double preDiscountSubtotal = OrderManager.getOrderManagerInstance().getPreDiscountSubtotal() / 1000.0;
        double maxAmount = orderOffers.get(position).getAvailableBalance();
        if (preDiscountSubtotal < orderOffers.get(position).getAvailableBalance()) {
            maxAmount = preDiscountSubtotal;
        }
        return getTruncatedValue(maxAmount);
    }

    /**
     * Largest amount the user may enter: the available balance, or the subtotal in currency units
     * when that is smaller. A balance of 30 and a subtotal of 25.5 give 25.5.
     */
    private double getMaxAmount(int position) {
        final double preDiscountSubtotal = OrderManager.getOrderManagerInstance().getPreDiscountSubtotal() / 1000.0;
        double maxAmount = orderOffers.get(position).getAvailableBalance();
        if (preDiscountSubtotal < orderOffers.get(position).getAvailableBalance()) {
            maxAmount = preDiscountSubtotal;
        }
        return maxAmount;
    }

    /**
     * Cuts the value to one decimal toward zero by scaling, casting to long and scaling back:
     * 12.37 becomes 123 and then 12.3, and -1.27 becomes -1.2.
     */
    private float getTruncatedValue(double number) {
        return (float) ((long) (number * 10) / 10.0);
    }
}
