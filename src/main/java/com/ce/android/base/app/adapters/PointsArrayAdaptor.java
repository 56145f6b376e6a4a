/*
 * Shows a list of loyalty point transactions, one row per PointHistory, each with a date, a title,
 * and a point amount or punch-count text. getView builds each row's view once from the row layout,
 * stores it in itemMap by position, and returns that stored view on later calls. It also writes a
 * spoken content description that joins the date, the title and the points with a localized
 * suffix. The background colour and the accessibility delegate are reapplied on every call,
 * whether the view was just built or taken from itemMap.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.point.PointHistory;

import java.util.List;

public class PointsArrayAdaptor extends BaseAdapter {

    private final Context context;
    private final List<PointHistory> pointHistories;
    /**
     * Built row views, keyed by list position; a position found here is returned without
     * rebinding, so the row keeps the content it was first built with.
     */
    private final SparseArray<View> itemMap;
    /**
     * Two row backgrounds, transparent then the alternate loyalty colour, picked by position
     * parity.
     */
    private final int[] colors;
    private final IBrandProperties brandProperties;

    public PointsArrayAdaptor(Context context, List<PointHistory> pointHistories) {
        this.context = context;
        this.pointHistories = pointHistories;
        itemMap = new SparseArray<>();
        colors = new int[]{context.getResources().getColor(R.color.transparent), context.getResources().getColor(R.color.loyalty_screen_alternate_color)};
        // Brand settings read once here decide punch mode and the punch wording in the helpers
        // below.
        brandProperties = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
    }


    @Override
    public int getCount() {
        return this.pointHistories.size();
    }

    @Override
    public PointHistory getItem(int position) {
        return this.pointHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View view;
        String contentDescription;
        // convertView is ignored; reuse comes only from itemMap.
        if (itemMap.get(position) != null) {
            view = itemMap.get(position);
        } else {
            final String accessibilityPointHistory = context.getString(R.string.accessibility_loyalty_points);
            final String accessibilityExpiredHistory = context.getString(R.string.accessibility_loyalty_points_ex);
            final PointHistory pointHistory = this.getItem(position);
            view = View.inflate(context, R.layout.points_list_item_card, null);

            TextView pointDateTxtView = view.findViewById(R.id.pointTransactionDate);
            TextView pointDescTxtView = view.findViewById(R.id.pointTransactionDescription);
            TextView pointAmountTxtView = view.findViewById(R.id.pointAmount);

            CommonUtils.setTextViewStyle(context, pointDescTxtView, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(context, pointDateTxtView, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(context, pointAmountTxtView, TextViewUtils.TextViewTypes.LABELS);

            // Only the first ten characters of the transaction date are formatted, so a shorter
            // date string throws StringIndexOutOfBoundsException.
            String pointDetailsTransDate = CommonUtils.getPointDetailsOriginalDate(pointHistory.getTransactionDate().substring(0, 10));
            pointDateTxtView.setText(pointDetailsTransDate);

            contentDescription = pointDetailsTransDate;
            // A non-empty offer title takes priority over the plain description, both on screen
            // and in the spoken text.
            if (pointHistory.getOfferTitle() != null && pointHistory.getOfferTitle().length() > 0) {
                pointDescTxtView.setText(pointHistory.getOfferTitle());
                contentDescription = contentDescription + " " + pointHistory.getOfferTitle();
            } else {
                pointDescTxtView.setText(pointHistory.getDescription());
                contentDescription = contentDescription +
                        " " + pointHistory.getDescription();
            }

            // The status is compared case-insensitively, so "expired" also matches; expired rows
            // show the amount with a trailing "*" and use the expired accessibility suffix.
            if (pointHistory.getLoyaltyTransactionStatus() != null && pointHistory.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")) {
                pointAmountTxtView.setText(pointHistory.getOriginalPoints() + "*");
                contentDescription = contentDescription +
                        " " + pointHistory.getOriginalPoints() + " " + accessibilityExpiredHistory;
            } else {
                pointAmountTxtView.setText(String.valueOf(pointHistory.getOriginalPoints()));
                contentDescription = contentDescription +
                        " " + pointHistory.getOriginalPoints() + " " + accessibilityPointHistory;
            }
            // In punch mode the amount column is hidden and the title text is replaced with the
            // punch count, but the content description built above still holds the title and
            // points.
            if (brandProperties.getLoyaltyMode() == IBrandProperties.LoyaltyMode.CUSTOM_LOYALTY_PUNCH) {
                pointAmountTxtView.setVisibility(View.GONE);
                pointDescTxtView.setAllCaps(false);
                pointDescTxtView.setText(getPunchPoints(pointHistory.getOriginalPoints()));

            }

            view.setContentDescription(contentDescription);
            itemMap.put(position, view);
        }

        // The brand is read again here on every call; without FlyPie UI, rows alternate, e.g.
        // position 0 gets colors[0], 1 gets colors[1], 2 gets colors[0]; with it, every row is
        // transparent.
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            view.setBackgroundColor(colors[position % colors.length]);
        } else {
            view.setBackgroundColor(colors[0]);
        }
        // A new delegate is set on every call, replacing the previous one; when the view fills an
        // accessibility event it marks itself neither clickable nor long-clickable.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {

            @Override
            public void onPopulateAccessibilityEvent(
                    View v, AccessibilityEvent event) {
                v.setClickable(false);
                v.setLongClickable(false);
            }
        });
        return view;
    }

    //for punch names
    private String getPunchPoints(String punchPoints) {
        // The points string must parse as a base-10 int, or Integer.parseInt throws
        // NumberFormatException; e.g. "3" becomes 3.
        int punchCount = Integer.parseInt(punchPoints);
        if (brandProperties.isShowPunchPointsInWord()) {
            return getPunchCountText(punchCount);
        } else {
            return getPunchCountNumber(punchCount);
        }

    }

    //show number for punch count i.e 1 punches
    private String getPunchCountNumber(int punchCount) {
        // Only exactly 1 takes the singular string; 0, counts above 1 and negatives all take the
        // plural, e.g. 3 gives "3 " plus the plural text.
        if (punchCount == 0) {
            return punchCount + " " + context.getString(R.string.punches_count);
        } else if (punchCount == 1) {
            return punchCount + " " + context.getString(R.string.punch_count);
        } else {
            return punchCount + " " + context.getString(R.string.punches_count);
        }
    }

    //show text for punch count i.e one punch
    private String getPunchCountText(int punchCount) {
        String punchCountSignText;
        // Only 1 and -1 are spelled out; 1 gives the word for one plus the singular, -1 the same
        // with a "(-) " prefix, and any other value, such as -2 or 5, is printed as a digit with
        // the plural string.
        if (punchCount >= 0) {
            if (punchCount == 0) {
                return punchCount + " " + context.getString(R.string.punches_count);
            } else if (punchCount == 1) {
                return context.getString(R.string.one_txt) + " " + context.getString(R.string.punch_count);
            } else {
                return punchCount + " " + context.getString(R.string.punches_count);
            }
        } else {
            if (punchCount == -1) {
                punchCountSignText = "(-) " + context.getString(R.string.one_txt) + " " + context.getString(R.string.punch_count);
            } else {
                punchCountSignText = punchCount + " " + context.getString(R.string.punches_count);
            }
            return punchCountSignText;
        }
    }
}
