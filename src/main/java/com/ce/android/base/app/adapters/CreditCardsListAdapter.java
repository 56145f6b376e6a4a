/*
 * Lists saved payment cards in a plain adapter view, one reused row per card, and forwards taps to
 * a CreditCardActionsListener. Each getView call rebinds the row's label, default-card radio
 * button, card image and three click handlers from the card at that position. The view-details
 * link appears only when the adapter was built with isFromGiftCard set. updateList swaps in a new
 * list and asks the attached view to redraw.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CreditCard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CreditCardsListAdapter extends BaseAdapter {

    private Context context;
    private List<CreditCard> cardList;
    private LayoutInflater inflater;
    private CreditCardActionsListener cardActionsListener;
    /**
     * Fixed at construction; decides whether rows show the view-details link.
     */
    boolean isFromGiftCard;

    /**
     * Callbacks for row actions. The isEdit flag of editCreditCard separates a tap on the edit
     * link (true) from a tap on the row itself (false).
     */
    public interface CreditCardActionsListener {
        void editCreditCard(CreditCard creditCard, boolean isEdit);

        void viewCard(CreditCard creditCard);
    }

    public CreditCardsListAdapter(Context context, List<CreditCard> cardList, CreditCardActionsListener editCreditCard, boolean isFromGiftCard) {
        this.context = context;
        this.cardList = cardList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cardActionsListener = editCreditCard;
        this.isFromGiftCard = isFromGiftCard;
    }

    /**
     * Keeps the passed list reference rather than copying it, so later changes to that list appear
     * on the next redraw.
     */
    public void updateList(List<CreditCard> cardList) {
        this.cardList = cardList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Reuses the recycled row when one is given. Every child view is still looked up and
        // rebound below, because the row may last have shown another card.
        if (view == null) {
            view = inflater.inflate(R.layout.credit_cards_list_item, null);
        }

        LinearLayout llItemSelect = view.findViewById(R.id.ll_item_select);

        ImageView imgCardImage = (ImageView) view.findViewById(R.id.img_card_image);
        RadioButton rbSelectPaymentMethod = (RadioButton) view.findViewById(R.id.rb_select_payment_method);
        TextView tvCardNickname = (TextView) view.findViewById(R.id.tv_card_nickname);
        TextView tvEditCardDetails = (TextView) view.findViewById(R.id.tv_edit_card_details);
        TextView tvViewCardDetails = (TextView) view.findViewById(R.id.tv_view_card_details);

        CommonUtils.setTextViewStyle(context, tvCardNickname, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(context, tvEditCardDetails, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(context, tvViewCardDetails, TextViewUtils.TextViewTypes.LABELS);
        if (isFromGiftCard) {
            tvViewCardDetails.setVisibility(View.VISIBLE);
        } else {
            tvViewCardDetails.setVisibility(View.GONE);
        }
        // An empty nickname shows only the last-four value. Otherwise both are joined, so a
        // nickname Work with 1234 gives "Work - 1234".
        if (CommonUtils.isStringEmpty(cardList.get(position).getNickname())) {
            tvCardNickname.setText(cardList.get(position).getLastFour());
        } else {
            tvCardNickname.setText(cardList.get(position).getNickname() + " - " + cardList.get(position).getLastFour());
        }
        rbSelectPaymentMethod.setChecked(cardList.get(position).getIsDefault());

        // Image loading is handed to the image loader singleton; the listener adds nothing beyond
        // the default completion handling.
        ImageLoader.getInstance().displayImage(cardList.get(position).getImage(), imgCardImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

            }
        });
        // Listeners are set again on every bind so that each one captures the position this row
        // now shows.
        tvEditCardDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardActionsListener.editCreditCard(cardList.get(position), true);
            }
        });
        tvViewCardDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardActionsListener.viewCard(cardList.get(position));
            }
        });

        llItemSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardActionsListener.editCreditCard(cardList.get(position), false);
            }
        });

        return view;
    }
}
