/*
 * Supplies rows for a list view showing each point history entry's transaction date and its points
 * converted to a punch count. Each row is built the first time its position is requested and
 * cached in itemMap, and the convertView argument is ignored. Row backgrounds alternate between
 * two colors by position. The brand's punch constant, read once in the constructor, divides the
 * raw points into punches for the label text.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointHistory;

import java.util.List;

/**
 * Lists the customer's point history, showing each transaction's date and its punch count.
 */
public class LoyaltyPunchPointsAdaptor extends BaseAdapter {
    private static final String TAG = "LoyaltyPunchPointsAdaptor";
    public static final String EXPIRED = "EXPIRED";
    /**
     * Cache of built rows keyed by position; it grows with each distinct position shown and
     * nothing here clears it.
     */
    private final SparseArray<View> itemMap;
    private final List<PointHistory> pointHistories;
    private final Context context;
    /**
     * Index 0 is transparent and index 1 the alternate color, so even positions are transparent.
     */
    private final int[] colors;
    /**
     * Points per punch from the brand, fixed for the adapter's lifetime.
     */
    private final int punchConstant;

    public LoyaltyPunchPointsAdaptor(Context context, List<PointHistory> pointHistories) {
        this.context = context;
        this.pointHistories = pointHistories;
        itemMap = new SparseArray<>();
        this.colors = new int[]{context.getResources().getColor(R.color.transparent),
                context.getResources().getColor(R.color.loyalty_screen_alternate_color)};
        this.punchConstant = IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().getLoyaltyPunchConstant();

    }

    @Override
    public int getCount() {
        return pointHistories.size();
    }

    @Override
    public PointHistory getItem(int position) {
        return pointHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        // Cached rows are returned as they are, skipping inflation and text setup.
        if (itemMap.get(position) != null) {
            row = itemMap.get(position);
        } else {
            Log.d(TAG, "Creating new View");
            // Inflated with no parent, so the inflater does not apply layout params from the XML
            // root.
            row = View.inflate(context, R.layout.punch_points_list_item, null);
            PointHistory pointHistory = getItem(position);
            TextView tv = (TextView) row.findViewById(R.id.pointTransactionDate);

            TextView tvPoint = (TextView) row.findViewById(R.id.pointAmount);
            CommonUtils.setTextViewStyle(context, tv, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(context, tvPoint, TextViewUtils.TextViewTypes.PUNCH_SCREEN_DETAILS_DESCRIPTION);


            // Keeps the first ten characters of the transaction date; a shorter string throws
            // StringIndexOutOfBoundsException.
            String time = pointHistory.getTransactionDate().substring(0, 10);
            time = CommonUtils.getPointDetailsOriginalDate(time);
            tv.setText(time);
            // A null status counts as not expired, and the comparison ignores case.
            if (pointHistory.getLoyaltyTransactionStatus() != null && pointHistory.getLoyaltyTransactionStatus().equalsIgnoreCase(EXPIRED)) {
                // getOriginalPoints must parse as an integer, or Integer.parseInt throws
                // NumberFormatException.
                tvPoint.setText(setUpPunchContTextView(Integer.parseInt(pointHistory.getOriginalPoints()), true));
            } else {
                tvPoint.setText(setUpPunchContTextView(Integer.parseInt(pointHistory.getOriginalPoints()), false));
            }

            itemMap.put(position, row);
        }

        // Applied on every call, cached rows included; for example position 3 gives 3 % 2 = 1, the
        // alternate color.
        row.setBackgroundColor(this.colors[(position % colors.length)]);
        return row;
    }

    /**
     * Builds the punch label from raw points and appends * for expired entries. With a constant of
     * 2, 6 points gives 6 % 2 = 0 and prints 3 with the plural string, while 1 point gives 0.5 and
     * the half wording.
     */
    private String setUpPunchContTextView(int pointsValue, boolean isExpired) {
        String expiredSymbol = "";
        if (isExpired) {
            expiredSymbol = "*";
        }

        // Division is done in double so fractional punches are kept; with a constant of 0 it
        // yields Infinity or NaN instead of throwing.
        double points = (double) pointsValue / punchConstant;
        if (punchConstant <= 2) {
            if (points == 0) {
                return "0 " + context.getString(R.string.punches_count) + expiredSymbol;
            } else if (points == 0.5) {
                return context.getString(R.string.half_txt) + " " + context.getString(R.string.punch_count) + expiredSymbol;
            } else if (points == -0.5) {
                return "(-) " + context.getString(R.string.half_txt) + " " + context.getString(R.string.punch_count) + expiredSymbol;
            } else if (pointsValue == punchConstant) {
                return context.getString(R.string.one_txt) + " " + context.getString(R.string.punch_count) + expiredSymbol;
            } else if (pointsValue == -punchConstant) {
                return "(-) " + context.getString(R.string.one_txt) + " " + context.getString(R.string.punch_count) + expiredSymbol;
            } else if (punchConstant != 0) {
                if (pointsValue % punchConstant == 0) {
                    return pointsValue / punchConstant + " " + context.getString(R.string.punches_count) + expiredSymbol;
                } else {
                    return points + " " + context.getString(R.string.punches_count) + expiredSymbol;
                }
            } else {
                return points + context.getString(R.string.punch_count) + expiredSymbol;
            }
        } else {
            // For constants above 2 the double quotient is printed directly, so 5 points over 10
            // prints 0.5 with the singular string, and -15 over 10 prints (-) 1.5 with the plural
            // string.
            if (points > 1) {
                return points + " " + context.getString(R.string.punches_count) + expiredSymbol;
            } else if (points == 1) {
                return points + " " + context.getString(R.string.punch_count) + expiredSymbol;
            } else if (points > 0 && points < 1) {
                return points + " " + context.getString(R.string.punch_count) + expiredSymbol;
            } else if (points == 0) {
                return points + " " + context.getString(R.string.punches_count) + expiredSymbol;
            } else if (points >= -1) {
                return "(-) " + Math.abs(points) + " " + context.getString(R.string.punch_count) + expiredSymbol;
            } else {
                return "(-) " + Math.abs(points) + " " + context.getString(R.string.punches_count) + expiredSymbol;
            }
        }
    }


}
