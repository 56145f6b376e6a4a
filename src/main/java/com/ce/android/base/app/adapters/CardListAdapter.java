/*
 * Shows saved payment cards as RecyclerView cards, highlights the default card and forwards taps
 * to a CreditCardActionsListener. The constructor asks the listener to scroll to the default card,
 * and the first bind of a default card asks again; hasScrolledToDefault limits that bind-time
 * request to once per adapter. Each bind sets text, selection styling and the image for one card,
 * then wires edit, view and row taps to the listener with that card. updateList swaps the backing
 * list and marks all rows changed.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CreditCard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Iterator;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolder> {
    private final Context context;
    private final CreditCardActionsListener cardActionsListener;
    private List<CreditCard> cardList;
    private float factor = 0.0f;
    /**
     * Set from the constructor. When true each row shows its view-card link; otherwise that link
     * is hidden.
     */
    boolean isFromGiftCard=false;
    /**
     * Set on the first bind of a default card and never reset, not even by updateList, so later
     * binds of default cards do not scroll again.
     */
    private boolean hasScrolledToDefault = false;



    public CardListAdapter(Context context, List<CreditCard> cardList, CreditCardActionsListener cardActionsListener,boolean isFromGiftCard) {
        this.context = context;
        this.cardList = cardList;
        this.cardActionsListener = cardActionsListener;
        this.isFromGiftCard = isFromGiftCard;
        // Runs during construction, so the listener must already be able to handle smoothScroll
        // before the adapter is attached.
        centerSelectedCard();
    }

    private void centerSelectedCard() {
        // The counter starts at 1 and is reduced by one when reported, which gives the zero-based
        // index of the first default card. A default third card calls smoothScroll(2). With no
        // default card, nothing is called.
        int position = 1;
        Iterator<CreditCard> iterator = cardList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getIsDefault()) {
                cardActionsListener.smoothScroll(position-1);
                break;
            }
            position++;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                  int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.credit_cards_list_item_material, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CreditCard creditCard = cardList.get(position);
        factor = holder.itemView.getContext().getResources().getDisplayMetrics().density;

        if (isFromGiftCard){
            holder.txtViewCard.setVisibility(View.VISIBLE);
        }else{
            holder.txtViewCard.setVisibility(View.GONE);
        }

        // Shows the nickname, or the last four digits when the nickname is empty.
        if(CommonUtils.isStringEmpty(creditCard.getNickname())){
            holder.txtCardName.setText(CommonUtils.getFormattedText(creditCard.getLastFour()));
        }else{
            holder.txtCardName.setText(CommonUtils.getFormattedText(creditCard.getNickname()));
        }


        String cardDetails ;
        // Gift cards show only the last four digits. Other card types add the expiry month and
        // year as stored, joined by an en dash.
        if(creditCard.getCardType().equals("Gift Card")){
            cardDetails = "Ending in "+creditCard.getLastFour();
        }else{
            cardDetails = "Ending in "+creditCard.getLastFour() + " \u2013 Expires " +creditCard.getExpirationMonth()+"/"+creditCard.getExpirationYear();
        }
        holder.txtCardExpDate.setText(cardDetails);

        // A default card gets the checked tick, a white background and the selected border; any
        // other card gets the unchecked tick, off-white and the unselected border. Both branches
        // set all three because holders are recycled.
        if (creditCard.getIsDefault()) {
            holder.selectCardButton.setImageResource(R.drawable.round_tick_checked);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.white));
            holder.cardView.setForeground(ContextCompat.getDrawable(context,R.drawable.bg_credit_card_border_select));
            if (!hasScrolledToDefault) {
                hasScrolledToDefault = true;
                cardActionsListener.smoothScroll(position);
            }

        } else {
            holder.selectCardButton.setImageResource(R.drawable.round_tick_uncheck);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.off_white));
            holder.cardView.setForeground(ContextCompat.getDrawable(context,R.drawable.bg_credit_card_border_unselect));
        }
        // Loads the card image from the URL stored on the card. The listener adds nothing beyond
        // the default behavior.
        ImageLoader.getInstance().displayImage(creditCard.getImage(), holder.cardImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

            }
        });

        // Listeners are set again on every bind so each lambda captures the card at the current
        // position. Edit always asks for the security code.
        holder.txtEditCard.setOnClickListener(view -> cardActionsListener.editCreditCard(creditCard,true));
        holder.txtViewCard.setOnClickListener(view -> cardActionsListener.viewCard(creditCard));
        holder.itemView.setOnClickListener(view -> cardActionsListener.selectCard(creditCard));
        holder.txtDeleteCard.setOnClickListener(view -> Log.d("CARD_LIST", "onClick: delete"));
    }



    /**
     * Replaces the list reference and then calls notifyDataSetChanged, which marks every row as
     * changed with no per-item diff.
     */
    public void updateList(List<CreditCard> updatedList) {
        cardList = updatedList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }


    /**
     * Callbacks the host screen implements. smoothScroll receives an adapter position.
     */
    public interface CreditCardActionsListener {
        void selectCard(CreditCard adaySideInfo);

        void editCreditCard(CreditCard adaySideInfo, boolean shouldAskSecurityCode);

        void viewCard(CreditCard item);

        void smoothScroll(int position);
    }

    /**
     * Views are looked up and styled once per inflated layout, and the three option links are
     * underlined.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cardImage;
        public ImageView selectCardButton;
        public TextView txtCardName;
        public TextView txtViewCard;

        public TextView txtCardExpDate;
        public TextView txtEditCard;
        public TextView txtDeleteCard;
        public CardView cardView;

        public ViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_credit_card);
            cardImage = view.findViewById(R.id.img_card_image);
            selectCardButton = view.findViewById(R.id.rb_select_payment_method);
            txtCardName = view.findViewById(R.id.tv_card_nickname);
            txtCardExpDate = view.findViewById(R.id.txt_card_exp_date);
            txtEditCard = view.findViewById(R.id.tv_edit_card_details);
            txtViewCard = view.findViewById(R.id.tv_view_card_details);
            txtDeleteCard = view.findViewById(R.id.txt_card_delete);


            txtEditCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            txtViewCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            txtDeleteCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            CommonUtils.setTextViewStyle(context,txtCardName,TextViewUtils.TextViewTypes.CREDIT_CARD_TITLE);
            CommonUtils.setTextViewStyle(context,txtCardExpDate,TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(context,txtEditCard,TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION);
            CommonUtils.setTextViewStyle(context,txtViewCard,TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION);
            CommonUtils.setTextViewStyle(context,txtDeleteCard,TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION);
        }
    }
}
