/*
 * Turns a list of external links into buttons, one per link. Each button shows the link's title in
 * the app's current language. When pressed, it opens that language's URL through an ACTION_VIEW
 * intent started from the constructor's context. Both lookups compare the app language code with
 * each display info's code, ignoring case, and take the first match or else the first entry. Every
 * link therefore needs at least one display info before it can be bound or tapped.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.externallinks.ExternalLinks;

import java.util.List;

public class ExternalLinkAdapter extends RecyclerView.Adapter<ExternalLinkAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, and read by position at bind and click time, so changes made
     * by the owner appear once the adapter is notified.
     */
    private List<ExternalLinks> externalLinks;
    /**
     * Used both to inflate rows and to start the browser intent.
     */
    private Context mContext;

    public ExternalLinkAdapter(Context context, List<ExternalLinks> links) {
        this.externalLinks = links;
        this.mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private Button mExternalButton;

        public ViewHolder(View itemView) {
            super(itemView);
            mExternalButton = itemView.findViewById(R.id.delivery_external_link_button);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.external_delivery_buttons, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        // The ids are plain positions, so they stay tied to a link only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Styled on every bind, because recycled buttons come back through this method too.
        CommonUtils.setTextViewStyle(mContext, holder.mExternalButton, TextViewUtils.TextViewTypes.BUTTON);
        holder.mExternalButton.setText(getLocalizedDisplayName(externalLinks.get(holder.getAdapterPosition())));
        holder.mExternalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read again at click time, so a tap follows the row's current
                // place in the list, not the place it had when bound.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getLocalizedUrl(externalLinks.get(holder.getAdapterPosition()))));
                mContext.startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return externalLinks.size();
    }

    /**
     * Falls back to the first display info when no language matches.
     *
     * @return title for current language
     */
    private String getLocalizedDisplayName(ExternalLinks links) {
        // The app's running language code. The comparison ignores case, so "EN" and "en" match.
        String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();

        // The first matching entry wins; later entries for the same language are never reached.
        for (int i = 0; i < links.getDisplayInfo().size(); i++) {
            if (languageCode.equalsIgnoreCase(links.getDisplayInfo().get(i).getLanguageCode())) {
                return links.getDisplayInfo().get(i).getTitle();
            }
        }
        // An empty display info list makes get(0) throw IndexOutOfBoundsException.
        return links.getDisplayInfo().get(0).getTitle();

    }

    /**
     * Falls back to the first display info when no language matches.
     *
     * @param links External link object
     * @return Url for current language.
     */
    private String getLocalizedUrl(ExternalLinks links) {
        String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
        // Same search as getLocalizedDisplayName, so the button's title and its URL come from the
        // same entry.
        for (int i = 0; i < links.getDisplayInfo().size(); i++) {
            if (languageCode.equalsIgnoreCase(links.getDisplayInfo().get(i).getLanguageCode())) {
                return links.getDisplayInfo().get(i).getUrl();
            }
        }
        return links.getDisplayInfo().get(0).getUrl();
    }
}
