/*
 * Shows saved payment cards as swipeable pages, one inflated card view per page, and forwards taps
 * to a CreditCardActionsListener. The constructor asks the listener to scroll to the first default
 * card, or to the first card when none is default. Each instantiateItem inflates a page, points
 * the shared view fields at its children with init, styles them with setFonts and fills them with
 * bindViews. Those fields therefore always refer to the page built most recently. The view-details
 * link appears only when isFromGiftCard was set.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CreditCard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CreditCardsPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<CreditCard> cardList;
    private final LayoutInflater mLayoutInflater;
    private final CreditCardActionsListener cardActionsListener;
    boolean isFromGiftCard;
    // Views
    public CardView cardView;
    /**
     * These public view fields are reassigned by init for every page, so they refer to the last
     * page instantiated, and bindViews must run after init.
     */
    public ImageView cardImage;
    public ImageView selectCardButton;
    public TextView txtCardName, txtCardExpDate, txtEditCard, txtViewCard, txtDeleteCard;

    /**
     * smoothScroll receives a zero-based page index. It is called from the constructor and again
     * each time a default card is bound.
     */
    public interface CreditCardActionsListener {
        void editCreditCard(CreditCard creditCard, boolean isEdit);

        void viewCard(CreditCard creditCard);

        void deleteCreditCard(CreditCard creditCard);

        void selectCard(CreditCard creditCard);

        void smoothScroll(int position);
    }

    public CreditCardsPagerAdapter(Context context, List<CreditCard> cardList, CreditCardActionsListener cardActionsListener, boolean isFromGiftCard) {
        this.context = context;
        this.cardList = cardList;
        this.cardActionsListener = cardActionsListener;
        this.isFromGiftCard = isFromGiftCard;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        centerSelectedCard();
    }

    /**
     * Runs from the constructor, so the listener's smoothScroll must already work before this
     * adapter exists. The counter is incremented before the check, so it is one ahead of the
     * index: a default third card leaves it at 3 and scrolls to 2. Only the first default card
     * found is used.
     */
    private void centerSelectedCard() {
        boolean isDefaultSet = false;
        int defaultCardPos = 0;
        for (CreditCard cardData : cardList) {
            defaultCardPos++;
            if (cardData.getIsDefault()) {
                isDefaultSet = true;
                cardActionsListener.smoothScroll(defaultCardPos - 1);
                break;
            }
        }

        if (!isDefaultSet) {
            cardActionsListener.smoothScroll(0);
        }
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object returned by instantiateItem is cast to CardView here and in destroyItem,
        // so the item layout's root must be a CardView.
        return view == (CardView) o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container is passed for layout params, but the view is not attached here; addView
        // below attaches it once it is bound.
        View itemView = mLayoutInflater.inflate(R.layout.credit_cards_list_item_material, container, false);
        init(itemView);
        setFonts();

        bindViews(position);
        container.addView(itemView);
        return itemView;

    }

    /**
     * Reads the views set by the latest init call, so it must follow init. Called on its own, it
     * rebinds whichever page was built last.
     */
    public void bindViews(int position) {
        CreditCard cardData = cardList.get(position);
        if (isFromGiftCard) {
            txtViewCard.setVisibility(View.VISIBLE);
        } else {
            txtViewCard.setVisibility(View.GONE);
        }
        if (CommonUtils.isStringEmpty(cardData.getNickname())) {
            txtCardName.setText(cardData.getLastFour());
        } else {
            txtCardName.setText(cardData.getNickname());
        }

        // Gift cards show only the last-four value, while other types also show the expiration
        // month and year after an en dash. This test uses the raw card type, while
        // setCardTypeImage compares after replacing underscores.
        String cardExpiredDate = cardData.getCardType().equals("Gift Card") ?
                "Ending in " + cardData.getLastFour() : "Ending in " + cardData.getLastFour() + " \u2013 Expires " + cardData.getExpirationMonth() + "/" + cardData.getExpirationYear();

        txtCardExpDate.setText(cardExpiredDate);

        if (cardData.getIsDefault()) {
            selectCardButton.setImageResource(R.drawable.round_tick_checked);
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
            cardView.setForeground(ContextCompat.getDrawable(context, R.drawable.bg_credit_card_border_select));
            // Binding a default card asks the listener to scroll again, so the pager is moved to
            // that page each time it is instantiated.
            cardActionsListener.smoothScroll(position);
        } else {
            selectCardButton.setImageResource(R.drawable.round_tick_uncheck);
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.off_white));
            cardView.setForeground(ContextCompat.getDrawable(context, R.drawable.bg_credit_card_border_unselect));
        }

        setCardTypeImage(cardData.getCardType(), cardData.getImage());
        // The lambdas capture this page's card, so taps on a page stay tied to its own card after
        // the shared fields move on to another page.
        txtEditCard.setOnClickListener(view -> cardActionsListener.editCreditCard(cardData, true));

        txtViewCard.setOnClickListener(view -> cardActionsListener.viewCard(cardData));

        txtDeleteCard.setOnClickListener(view -> cardActionsListener.deleteCreditCard(cardData));

        cardView.setOnClickListener(view -> cardActionsListener.selectCard(cardData));
    }

    private void setCardTypeImage(String cardType, String imageUrl) {
        // Underscores become spaces before matching, so Gift_Card also takes the gift-card branch.
        // The remaining checks are case-sensitive substring tests tried in order, with the first
        // match winning and a default icon otherwise. For example, american_express becomes
        // "american express" and gets the amex image.
        cardType = cardType.replace("_", " ");
        CommonUtils.setContentDescriptionForView(cardImage, cardType + " " + context.getResources().getString(R.string.credit_card), context);
        if (cardType.equals("Gift Card")) {
            ImageLoader.getInstance().displayImage(imageUrl, cardImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
            // Replaces the content description set above with the gift-card string.
            CommonUtils.setContentDescriptionForView(cardImage, context.getResources().getString(R.string.gift_card), context);
        } else if (cardType.contains("visa")) {
            cardImage.setImageResource(R.drawable.visa_card);
        } else if (cardType.contains("master")) {
            cardImage.setImageResource(R.drawable.mastercard);
        } else if (cardType.contains("amex") || cardType.contains("american")) {
            cardImage.setImageResource(R.drawable.amex_card);
        } else if (cardType.contains("dinersclub") || cardType.contains("diners")) {
            cardImage.setImageResource(R.drawable.ic_card_dinersclub);
        } else if (cardType.contains("discover")) {
            cardImage.setImageResource(R.drawable.ic_card_discover);
        } else if (cardType.contains("jcb")) {
            cardImage.setImageResource(R.drawable.ic_card_jcb);
        } else if (cardType.contains("laser")) {
            cardImage.setImageResource(R.drawable.ic_card_laser);
        } else if (cardType.contains("maestro")) {
            cardImage.setImageResource(R.drawable.ic_card_maestro);
        } else {
            cardImage.setImageResource(R.drawable.ic_card_default);
        }
    }

    private void init(View view) {
        cardView = (CardView) view.findViewById(R.id.card_credit_card);
        cardImage = (ImageView) view.findViewById(R.id.img_card_image);
        selectCardButton = (ImageView) view.findViewById(R.id.rb_select_payment_method);
        txtCardName = (TextView) view.findViewById(R.id.tv_card_nickname);
        txtCardExpDate = (TextView) view.findViewById(R.id.txt_card_exp_date);
        txtEditCard = (TextView) view.findViewById(R.id.tv_edit_card_details);
        txtViewCard = (TextView) view.findViewById(R.id.tv_view_card_details);
        txtDeleteCard = (TextView) view.findViewById(R.id.txt_card_delete);
        // setPaintFlags replaces the whole flag set, so these three links carry only the underline
        // flag.
        txtEditCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtViewCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtDeleteCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setFonts() {
        CommonUtils.setTextViewStyle(context, txtCardName, TextViewUtils.TextViewTypes.CREDIT_CARD_TITLE);
        CommonUtils.setTextViewStyle(context, txtCardExpDate, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(context, txtEditCard, TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION);
        CommonUtils.setTextViewStyle(context, txtViewCard, TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION);
        CommonUtils.setTextViewStyle(context, txtDeleteCard, TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added for this position.
        container.removeView((CardView) object);
    }

}
