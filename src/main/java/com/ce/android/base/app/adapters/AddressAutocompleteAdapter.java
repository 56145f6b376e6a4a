/*
 * Supplies address suggestions to an auto-complete field by querying Mapbox geocoding. The
 * platform runs the filter on a worker thread; for input of eight or more characters, the filter
 * starts an asynchronous geocoding call. It then blocks on lockTwo until a callback stores the
 * features in mResultList and sets placeResults. publishResults then refreshes or invalidates the
 * dropdown, and getView and getItem read mResultList directly. When a suggestion is picked, the
 * field receives the feature's address value through convertResultToString.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressAutocompleteAdapter extends BaseAdapter implements Filterable {
    private MapboxGeocoding mapboxGeocoding;
    /**
     * Shared by the filter thread, the network callbacks and the view methods. It stays null until
     * the first response with a body arrives, and each later response with a body replaces it.
     */
    private List<CarmenFeature> mResultList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * lock guards reading the list for empty input; lockTwo is the monitor on which the filter
     * thread waits for a callback.
     */
    private Object lock = new Object();
    private Object lockTwo = new Object();
    /**
     * The wait condition: it is reset to false at the start of each filtering pass, and either
     * callback sets it to true.
     */
    private boolean placeResults = false;

    public AddressAutocompleteAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Before any response arrives, the list is null and the dropdown has no rows.
        if (mResultList == null) {
            return 0;
        }
        return mResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused; a new row is inflated without a parent only when none is
        // supplied.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.order_delivery_address_auto_complete_item, null);
        }

        CarmenFeature item = (CarmenFeature)getItem(position);
        if (item != null) {
            TextView mainTextView = (TextView) convertView.findViewById(R.id.order_delivery_address_auto_complete_item_title);
            TextView accessoryTextView = (TextView) convertView.findViewById(R.id.order_delivery_address_auto_complete_item_sub_title);
            mainTextView.setText(item.text());
            mainTextView.setTypeface(null, Typeface.BOLD);
            accessoryTextView.setText(item.placeName());
        }


        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Reset before querying so that a true value left by an earlier pass cannot let
                // the wait below end before this request's callback runs.
                placeResults = false;
                if (constraint != null && constraint.length() != 0) {
                    // Input of one to seven characters sends no request and returns empty results.
                    // For example, "12 Main" (7 characters) queries nothing, while "12 Main S"
                    // does, asking for at most ten features.
                    if (constraint.length() >= 8) {
                        mapboxGeocoding = MapboxGeocoding.builder()
                                .accessToken(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPlaceMapBoxToken())
                                .query(constraint.toString())
                                .limit(10)
                                .build();
                        mapboxGeocoding.enqueueCall(new Callback<GeocodingResponse>() {
                            @Override
                            public void onResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                                if (response.body() != null) {
                                    mResultList = response.body().features();
                                }
                                // Set even when the body is null so that the waiting thread always
                                // wakes; in that case the list keeps its earlier contents.
                                placeResults = true;

                                /*
                                 * Notify mResultList parsing complete
                                 */
                                synchronized (lockTwo) {
                                    lockTwo.notifyAll();
                                }
                            }

                            @Override
                            public void onFailure(Call<GeocodingResponse> call, Throwable throwable) {
                                // A failed request also sets the flag and notifies, otherwise the
                                // filter thread would wait forever.
                                Toast.makeText(context, "Error contacting API", Toast.LENGTH_SHORT).show();
                                // Release the waiting filter thread
                                placeResults = true;
                                synchronized (lockTwo) {
                                    lockTwo.notifyAll();
                                }
                            }
                        });
                        /*
                         * Wait until mResultList parsing has complete
                         */
                        synchronized (lockTwo) {
                            // The flag is re-checked in a loop, so a notify that arrives before
                            // wait() starts is not lost. An interrupt is ignored and the wait
                            // resumes.
                            while (placeResults == false) {
                                try {
                                    lockTwo.wait();
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                        // Only a non-empty list is published; if the body was null, the list
                        // published is the one left by an earlier query.
                        if (mResultList != null && mResultList.size() > 0) {
                            filterResults.values = mResultList;
                            filterResults.count = mResultList.size();
                        }
                    }
                } else {
                    // Empty input republishes whatever the last successful query returned.
                    synchronized (lock) {
                        if (mResultList != null) {
                            filterResults.values = mResultList;
                            filterResults.count = mResultList.size();
                        }
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A positive count redraws the dropdown; otherwise the data is marked invalid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Puts the feature's address() into the text field rather than the place name
                // shown as the row subtitle; other objects use the default conversion.
                if (resultValue instanceof CarmenFeature) {
                    CarmenFeature selectedAddress = (CarmenFeature) resultValue;
                    return selectedAddress.address();
                }
                return super.convertResultToString(resultValue);
            }
        };
        return filter;
    }
}
