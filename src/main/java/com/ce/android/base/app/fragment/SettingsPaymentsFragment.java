/*
 * Shows the user's saved payment cards on a settings screen, split into a credit-card pager and a
 * gift-card pager, each with a row of dot indicators. On view creation it looks up and styles the
 * views, wires both ViewPagers, then binds to CardListService. Once bound, it fetches the payment
 * instruments and feeds them through filterCreditCard into two CreditCardsPagerAdapter instances.
 * Card actions from the adapters open bottom sheets or activities, and their results return
 * through setOnActivityResultsAction, which mostly re-fetches the list. A Square card-entry result
 * can instead save the card through AddCardService, bound on demand, with an optional reCAPTCHA
 * token from the handle created in onCreate. LAST_ACTION_VIEW records which section acted last and
 * decides whether a refresh rebuilds the gift pager.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.CreditCardPaymentActivity;
import com.ce.android.base.app.activity.GiftCardPurchaseActivity;
import com.ce.android.base.app.activity.GiftCardViewActivity;
import com.ce.android.base.app.adapters.CreditCardsPagerAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.services.payment.CardListListener;
import com.ce.sdk.services.payment.CardListService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sqip.CardDetails;
import sqip.CardEntry;

public class SettingsPaymentsFragment extends RootFragment {

	
	//LAST_ACTION_VIEW -- Saving last selected view
	private static final int CARD_VIEW_STARTUP = 100;
	private static final int CARD_VIEW_CREDIT = 101;
	private static final int CARD_VIEW_GIFT = 102;
	/**
	 * Reset to CARD_VIEW_STARTUP in onCreateView and overwritten by editCard, deleteCard and
	 * addNewCard. setUpGiftCardList rebuilds the gift pager only for STARTUP or GIFT, so a refresh
	 * after a credit-card action leaves the gift pager unchanged.
	 */
	private int LAST_ACTION_VIEW;
	
	private View view;
	private Context context;
	private FragmentActivity activity;
	
	private ProgressBar progress;
    private LinearLayout layoutCardListViews;
	private TextView txtMyCards;
	private TextView txtNoCardMsg;
	private TextView txtGiftCards;
	private TextView txtNoGiftCardMsg;
	
    private ViewPager viewpagerCreditCards;
	private ViewPager viewpagerGiftCards;
    private LinearLayout dotViewCredit;
	private LinearLayout dotViewGifts;
	
    private MaterialButton addBtn;
	private MaterialButton addNewCreditBtn;
	private MaterialButton addNewGiftBtn;
    
	private LinearLayout layoutCreditCards;
	private LinearLayout layoutGiftCards;
    private LinearLayout layoutNoCreditCardMessage;
	private LinearLayout layoutNoGiftCardMessage;

	private CardListService cardListService;
	/**
	 * Holds the list object returned by the service after filterCreditCard has removed entries
	 * from it in place; the no-cards path holds a new empty list instead.
	 */
	private List<CreditCard> cardListCredits;
	private List<CreditCard> cardListGift;
	private AppConfigResponse appConfig;
	
    private CreditCardsPagerAdapter pagerAdapterCreditCards;
	private CreditCardsPagerAdapter pagerAdapterGiftCards;
	
	/**
	 * Reset to null in onCreateView and passed to the edit bottom sheet as "extra_payment_method".
	 */
	private String paymentMethod;
	/**
	 * When true, filterCreditCard drops plain card entries instead of splitting out gift cards,
	 * and the flag is passed to the credit adapter; left at its default of false here.
	 */
	private boolean isOtherCardsSelected;
	private boolean isCreditCardsAvailable;
	private boolean isGiftCardsAvailable;
	/**
	 * Filled by setDefaultCreditCard, replaced by makeAsDefaultCreditCard or by a
	 * REQUEST_CODE__CARD_LIST result; addNewCard checks it to decide the "is_default_gift_card"
	 * extra.
	 */
	private CreditCard defaultCreditCard;
	private CreditCard defaultGiftCard;

	private AddCardService addCardService;
	private final String TAG="SETT_PAYMENT";

    /**
     * Square card-entry success value, kept so the save-or-pay dialog buttons can use it after the
     * user answers.
     */
    private CardDetails cardResultSquare;

	/**
	 * Set asynchronously by the initRecaptcha callback. It stays null when reCAPTCHA is not
	 * enabled for payments or the handle is not ready yet, and addCard then sends a null token.
	 */
	private RecaptchaHandle recaptchaHandle;

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started in onCreate so the handle can be ready before the user saves a card;
		// onDestroyView closes it.
		initRecaptcha();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The order matters: inits must run before setFonts and both pager setups because they use
		// the view fields, and appConfig must be read before setupViewPagerGiftsList decides
		// whether to hide the gift section. The fetch is started last, once every view it touches
		// exists.
		view = inflater.inflate(R.layout.fragment_settings_payments, container, false);
		context = getContext();
		activity = getActivity();
		appConfig= IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
		paymentMethod=null;
		LAST_ACTION_VIEW = CARD_VIEW_STARTUP;
		inits();
		setFonts();
        setupViewPagerCardList();
		setupViewPagerGiftsList();
		getCardsRequestProcess();
		return view;
	}

    private void setupViewPagerCardList() {
        // ViewPager.setPageMargin takes pixels, so the gap is 20 px regardless of screen density.
        viewpagerCreditCards.setPageMargin(20);
        viewpagerCreditCards.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) { }
            public void onPageSelected(int position) { drawPageSelectionIndicators(position); }
            public void onPageScrollStateChanged(int state) {}
        });
    }

	private void setupViewPagerGiftsList() {
		// The gift section exists only when the gift-card feature is active in the app config.
		// Otherwise its title, list, empty message and add button are all hidden, and no page
		// listener is attached.
		if(appConfig!=null && appConfig.getGiftCard()!= null && appConfig.getGiftCard().isIsActive()){
			viewpagerGiftCards.setPageMargin(20);
			viewpagerGiftCards.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) { }
				public void onPageSelected(int position) { drawPageSelectionIndicatorsGift(position); }
				public void onPageScrollStateChanged(int state) {}
			});
			
		}else{
			txtGiftCards.setVisibility(View.GONE);
			layoutGiftCards.setVisibility(View.GONE);
			layoutNoGiftCardMessage.setVisibility(View.GONE);
			addNewGiftBtn.setVisibility(View.GONE);
		}
	}

    /**
     * Rebuilds the dot row from scratch so its count always equals the current list size. For
     * example, 3 cards at position 1 give unselected, selected, unselected dots, each with 4 px
     * side margins.
     */
    private void drawPageSelectionIndicators(int position) {
		int numSlides = cardListCredits.size();
        if(dotViewCredit != null) {
            dotViewCredit.removeAllViews();
        }
        ImageView[] dots = new ImageView[numSlides];
        for (int i = 0; i < numSlides; i++) {
            dots[i] = new ImageView(context);
            if(i==position) {
                dots[i].setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.credit_card_item_selected));
            }else{
                dots[i].setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.credit_card_item_unselected));
            }
            LinearLayout.LayoutParams paramsDots = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsDots.setMargins(4,0,4,0);
            dotViewCredit.addView(dots[i], paramsDots);
        }
	}

	/**
	 * Gift-card twin of drawPageSelectionIndicators, sized from cardListGift and drawn into
	 * dotViewGifts.
	 */
	private void drawPageSelectionIndicatorsGift(int position) {
		int numSlides = cardListGift.size();
        if(dotViewGifts != null) {
            dotViewGifts.removeAllViews();
        }
		ImageView[] dots = new ImageView[numSlides];
		for (int i = 0; i < numSlides; i++) {
			dots[i] = new ImageView(context);
			if(i==position) {
				dots[i].setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.credit_card_item_selected));
			}else{
				dots[i].setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.credit_card_item_unselected));
			}
			LinearLayout.LayoutParams paramsDots = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsDots.setMargins(4,0,4,0);
            dotViewGifts.addView(dots[i], paramsDots);
		}
	}
	
	/**
	 * With isEdit, it opens the add/edit bottom sheet with the card, the payment method and
	 * REQUEST_CODE_ADD_CARD. The sheet reports back through setOnActivityResultsAction, the same
	 * path as an activity result. Without isEdit, the card becomes the local default of its
	 * section. In both cases the section is recorded first.
	 */
	private void editCard(int actionView, CreditCard card, boolean isEdit) {
		LAST_ACTION_VIEW = actionView;
		if(isEdit) {
			Bundle arg = new Bundle();
			arg.putParcelable("key_card_to_edit", card);
			arg.putString("extra_payment_method", paymentMethod);
			arg.putInt("extra_request_code", CreditCardPaymentActivity.REQUEST_CODE_ADD_CARD);
			CreditCardAddEditFragmentBottom addEditCardBottomSheet = new CreditCardAddEditFragmentBottom(this::setOnActivityResultsAction);
			addEditCardBottomSheet.setArguments(arg);
			addEditCardBottomSheet.show(getChildFragmentManager(), "AddEditCardBottomDialog");
		}else{
			if(actionView == CARD_VIEW_CREDIT){
				makeAsDefaultCreditCard(card);
			}else if(actionView == CARD_VIEW_GIFT){
				makeAsDefaultGiftCard(card);
			}
		}
	}
	
	/**
	 * Replaces the credit list, finds its default card and builds a fresh adapter whose callbacks
	 * are tagged with CARD_VIEW_CREDIT, then attaches it without first detaching the old one.
	 */
	private void setUpCreditCardList(List<CreditCard> listOfCards){
		cardListCredits=listOfCards;
		setDefaultCreditCard(cardListCredits);
        pagerAdapterCreditCards = new CreditCardsPagerAdapter(context, cardListCredits,
				new CreditCardsPagerAdapter.CreditCardActionsListener() {
            @Override
            public void editCreditCard(CreditCard item, boolean isEdit) {
                editCard(CARD_VIEW_CREDIT,item, isEdit);
            }

            @Override
            public void deleteCreditCard(CreditCard item) {
                deleteCard(CARD_VIEW_CREDIT, item);

            }

            @Override
            public void viewCard(CreditCard item) {
                viewCardNow(item);
            }

            @Override
            public void selectCard(CreditCard item) {
            }

            // Redraws the dots before moving the pager, so the indicator also follows jumps
            // requested by the adapter.
            @Override
            public void smoothScroll(int position) {
                drawPageSelectionIndicators(position);
                viewpagerCreditCards.setCurrentItem(position);
            }
        }, isOtherCardsSelected);
        setPagerAdapterCreditCards(false);
	}
	
	private void setUpGiftCardList(List<CreditCard> listOfCards){
		// The gift list is rebuilt only on startup or after a gift-card action. Its adapter always
		// gets true for the flag that the credit adapter receives as isOtherCardsSelected.
		if(LAST_ACTION_VIEW==CARD_VIEW_STARTUP || LAST_ACTION_VIEW == CARD_VIEW_GIFT){
			cardListGift=listOfCards;
			setDefaultGiftCard(listOfCards);
			pagerAdapterGiftCards = new CreditCardsPagerAdapter(context, cardListGift,
					new CreditCardsPagerAdapter.CreditCardActionsListener() {
				@Override
				public void editCreditCard(CreditCard item, boolean isEdit) {
					editCard(CARD_VIEW_GIFT,item, isEdit);
				}

				@Override
				public void deleteCreditCard(CreditCard item) {
					deleteCard(CARD_VIEW_GIFT, item);

				}

				@Override
				public void viewCard(CreditCard item) {
					viewCardNow(item);
				}

				@Override
				public void selectCard(CreditCard item) {
				}

				@Override
				public void smoothScroll(int position) {
					drawPageSelectionIndicatorsGift(position);
					viewpagerGiftCards.setCurrentItem(position);
				}
			}, true);
			setPagerAdapterGiftCards(false);
		}
	}

	/**
	 * Opens GiftCardViewActivity with the instrument id and default flag. It uses startActivity,
	 * so nothing comes back to setOnActivityResultsAction.
	 */
	private void viewCardNow(CreditCard item) {
		Intent viewGiftCardIntent=new Intent(context, GiftCardViewActivity.class);
		viewGiftCardIntent.putExtra("extra_card_to_view",item.getPaymentInstrumentId());
		viewGiftCardIntent.putExtra("is_default_gift_card",item.getIsDefault());
		startActivity(viewGiftCardIntent);
	}

	/**
	 * Opens the delete bottom sheet with REQUEST_CODE_ADD_CARD. setOnActivityResultsAction
	 * recognises a completed delete by the "credit_card_deleted_key" extra.
	 */
	private void deleteCard(int actionView, CreditCard item) {
		LAST_ACTION_VIEW = actionView;
		Bundle arg = new Bundle();
		arg.putParcelable("key_card_to_edit", item);
		arg.putInt("extra_request_code", CreditCardPaymentActivity.REQUEST_CODE_ADD_CARD);
		CreditCardDeleteFragmentBottom deleteCardBottomSheet = new CreditCardDeleteFragmentBottom(this::setOnActivityResultsAction);
		deleteCardBottomSheet.setArguments(arg);
		deleteCardBottomSheet.show(getFragmentManager(), "DeleteCardBottomDialog");
	}

	/**
	 * Flags every list entry whose instrument id matches the chosen card, ignoring case, and
	 * clears the rest. For example, ids A1 and B2 with B2 chosen give A1 false and B2 true. The
	 * pager is then rebuilt so the pages show the new flags.
	 */
	private void makeAsDefaultCreditCard(CreditCard card){
		defaultCreditCard = card;
		defaultCreditCard.setIsDefault(true);
		for(int i=0;i<cardListCredits.size();i++){
			cardListCredits.get(i).setIsDefault((
					defaultCreditCard.getPaymentInstrumentId().equalsIgnoreCase
							(cardListCredits.get(i).getPaymentInstrumentId())));
		}
        setPagerAdapterCreditCards(true);
	}
	
	/**
	 * Gift-card twin of makeAsDefaultCreditCard, working on cardListGift and rebuilding the gift
	 * pager.
	 */
	private void makeAsDefaultGiftCard(CreditCard card){
		defaultGiftCard = card;
		defaultGiftCard.setIsDefault(true);
		for(int i=0;i<cardListGift.size();i++){
			cardListGift.get(i).setIsDefault((
					defaultGiftCard.getPaymentInstrumentId().equalsIgnoreCase
							(cardListGift.get(i).getPaymentInstrumentId())));
		}
		setPagerAdapterGiftCards(true);
	}
	
	/**
	 * The first flagged card wins and ends the loop; if no card is flagged, the field ends up
	 * null. An empty list skips the loop, so the previous value is kept.
	 */
	private void setDefaultCreditCard(List<CreditCard> listOfCards){
		for(int i=0; i<listOfCards.size(); i++) {
			if(listOfCards.get(i).getIsDefault()){
				defaultCreditCard=listOfCards.get(i);
				break;
			}else{
				defaultCreditCard=null;
			}
		}
	}
	
	private void setDefaultGiftCard(List<CreditCard> listOfCards){
		for(int i=0; i<listOfCards.size(); i++) { 
			if(listOfCards.get(i).getIsDefault()){
				defaultGiftCard=listOfCards.get(i);
				break;
			}else{
				defaultGiftCard=null;
			}
		}
	}

    /**
     * Availability comes from the adapter count. When a default has changed, the adapter is
     * detached and then reattached so its pages are created again. The off-screen limit equals the
     * card count so every card page stays alive; for example, 4 cards give a limit of 4, and
     * ViewPager raises any value below 1 to 1.
     */
    private void setPagerAdapterCreditCards(boolean isMakeDefault){
        isCreditCardsAvailable = pagerAdapterCreditCards.getCount() > 0;
        if(isMakeDefault){ viewpagerCreditCards.setAdapter(null); }
        viewpagerCreditCards.setOffscreenPageLimit(cardListCredits.size());
        viewpagerCreditCards.setAdapter(pagerAdapterCreditCards);

        if (isCreditCardsAvailable) {
            layoutCreditCards.setVisibility(View.VISIBLE);
            layoutNoCreditCardMessage.setVisibility(View.GONE);
        } else {
            layoutCreditCards.setVisibility(View.GONE);
            layoutNoCreditCardMessage.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * The pager is always reattached, but the visibility and button text (add another versus add
	 * new) change only while the gift-card feature is active.
	 */
	private void setPagerAdapterGiftCards(boolean isMakeDefault){
    	isGiftCardsAvailable = pagerAdapterGiftCards.getCount() > 0;
    	if(isMakeDefault){ viewpagerGiftCards.setAdapter(null); }
		viewpagerGiftCards.setOffscreenPageLimit(cardListGift.size());
		viewpagerGiftCards.setAdapter(pagerAdapterGiftCards);

    	if(appConfig!=null && appConfig.getGiftCard()!= null && appConfig.getGiftCard().isIsActive()){
			if (isGiftCardsAvailable) {
				layoutGiftCards.setVisibility(View.VISIBLE);
				layoutNoGiftCardMessage.setVisibility(View.GONE);
				addNewGiftBtn.setText(CommonUtils.getFormattedText(getString(R.string.add_another_gift_card)));
			} else {
				layoutGiftCards.setVisibility(View.GONE);
				layoutNoGiftCardMessage.setVisibility(View.VISIBLE);
				addNewGiftBtn.setText(CommonUtils.getFormattedText(getString(R.string.add_new_gift_card)));
			}
		}
	}

	/**
	 * Applies the shared text styles to the titles, the empty-state messages and all three
	 * buttons.
	 */
	private void setFonts() {
		CommonUtils.setTextViewStyle(context, txtMyCards, TextViewUtils.TextViewTypes.SETTINGS_PAYMENT_TITLE);
		CommonUtils.setTextViewStyle(context, txtGiftCards, TextViewUtils.TextViewTypes.SETTINGS_PAYMENT_TITLE);
		CommonUtils.setTextViewStyle(context, addBtn, TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(context, addNewCreditBtn, TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(context, addNewGiftBtn, TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(context, txtNoCardMsg, TextViewUtils.TextViewTypes.SETTINGS_PAYMENT_TITLE);
        CommonUtils.setTextViewStyle(context, txtNoGiftCardMsg, TextViewUtils.TextViewTypes.SETTINGS_PAYMENT_TITLE);
	}

	/**
	 * Caches every view the fragment touches. Both add buttons go to addNewCard and differ only in
	 * the section they record; the lambda parameter named view shadows the field.
	 */
	private void inits() {
		progress = (ProgressBar) view.findViewById(R.id.progress_payments);
		layoutCardListViews = (LinearLayout) view.findViewById(R.id.layout_card_list_views);

		txtMyCards = (TextView) view.findViewById(R.id.txt_mycards);
		txtNoCardMsg = (TextView) view.findViewById(R.id.txt_no_card_msg);
		txtNoGiftCardMsg = (TextView) view.findViewById(R.id.txt_no_gift_card_msg);
		txtGiftCards = (TextView) view.findViewById(R.id.txt_giftcards);

		viewpagerCreditCards = (ViewPager) view.findViewById(R.id.viewpager_credit_cards);
		viewpagerGiftCards = (ViewPager) view.findViewById(R.id.viewpager_gift_cards);

		dotViewCredit =(LinearLayout) view.findViewById(R.id.dotview_credit_cards);
        dotViewGifts = (LinearLayout) view.findViewById(R.id.dotview_gift_cards);

		addBtn= (MaterialButton)view.findViewById(R.id.btn_add_card);
		addNewCreditBtn= (MaterialButton)view.findViewById(R.id.btn_add_new_credit_card);
		addNewGiftBtn= (MaterialButton)view.findViewById(R.id.btn_add_new_gift_card);

		layoutCreditCards = (LinearLayout) view.findViewById(R.id.layout_credit_card_list);
        layoutGiftCards = (LinearLayout) view.findViewById((R.id.layout_gift_card_list));

		layoutNoCreditCardMessage=(LinearLayout) view.findViewById(R.id.layout_credit_card_no_msg);
		layoutNoGiftCardMessage=(LinearLayout) view.findViewById(R.id.layout_gift_card_no_msg);

		addNewCreditBtn.setOnClickListener(view -> addNewCard(CARD_VIEW_CREDIT));
        addNewGiftBtn.setOnClickListener(view -> addNewCard(CARD_VIEW_GIFT));

	}
	
	/**
	 * Opens GiftCardPurchaseActivity from the wallet. Its REQUEST_CODE_ADD_GIFT_CARD result makes
	 * setOnActivityResultsAction re-fetch the list.
	 */
	private void addNewCard(int actionView) {
		LAST_ACTION_VIEW = actionView;
		Intent purchaseGiftCard=new Intent(activity, GiftCardPurchaseActivity.class);
		purchaseGiftCard.putExtra("is_from_wallet",true);
		// The extra is added only while a default credit card is held, not a default gift card.
		if(defaultCreditCard!=null){ purchaseGiftCard.putExtra("is_default_gift_card",true); }
		startActivityForResult(purchaseGiftCard,CreditCardPaymentActivity.REQUEST_CODE_ADD_GIFT_CARD);

	}

	/**
	 * Works in two passes. The first call only binds CardListService, then onServiceConnected
	 * stores the service and calls this method again, which now takes the fetch branch. When
	 * offline, it shows the no-internet dialog and neither binds nor fetches.
	 */
	private void getCardsRequestProcess() {
		if (CommonUtils.isConnectionAvailable(activity)) {
			if (cardListService != null) {
				cardListService.setCardListListener(cardListListener);
				try {
					cardListService.getCardList();
					// The progress bar hides the list layout until cardListListener calls
					// stopProgressDialog.
					showProgressDialog();
				} catch (IncentivioException e) {
					e.printStackTrace();
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				Intent it=new Intent(activity, CardListService.class);
				activity.bindService(it, cardListConnection, Context.BIND_AUTO_CREATE);
			}
		} else{
			CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * Changes the given list in place and returns that same list. By default, entries whose
	 * payment type contains "Gift", "gift" or "GIFT" move to a new gift list; for example, types
	 * Credit Card, Gift Card and GIFT leave only Credit Card. With isOtherCardsSelected, entries
	 * typed "Card" or "Credit Card" in any case are removed instead, and the gift list stays
	 * empty.
	 */
	private List<CreditCard> filterCreditCard(List<CreditCard> cardsList) {
		List<CreditCard> giftCardList = new ArrayList<>();
		Iterator<CreditCard> itr = cardsList.iterator();
		while(itr.hasNext()){
			CreditCard m = itr.next();
			if(isOtherCardsSelected) {
				if (m.getPaymentType().equalsIgnoreCase("Card") || m.getPaymentType().equalsIgnoreCase("Credit Card")) {
					itr.remove();
				}
			} else if (m.getPaymentType().contains("Gift") || m.getPaymentType().contains("gift") || m.getPaymentType().contains("GIFT")) {
				giftCardList.add(m);
				itr.remove();
			}
		}

		// The gift pager is set up here, before the caller builds the credit pager, and only while
		// the gift-card feature is active.
		if(appConfig!=null && appConfig.getGiftCard()!= null && appConfig.getGiftCard().isIsActive()){ setUpGiftCardList(giftCardList); }
		return cardsList;
	}

	/**
	 * On success, a non-empty response is split into both pagers. A null or empty response builds
	 * empty adapters for both sections so their no-card messages show. On error, both titles and
	 * the add-credit button are hidden and the no-card message is shown with a fixed text.
	 */
	private final CardListListener cardListListener=new CardListListener() {

		@Override
		public void onGetOCardListSuccess(CardListResponse cardList) {
			Log.d(TAG,"onGetOCardListSuccess :"+cardList);
			stopProgressDialog();
			if(cardList!=null && cardList.getPaymentInstruments()!=null && !cardList.getPaymentInstruments().isEmpty()) {
				setUpCreditCardList(filterCreditCard(cardList.getPaymentInstruments()));
			}else{
                setUpCreditCardList(new ArrayList<>(0));
                setUpGiftCardList(new ArrayList<>(0));
                isCreditCardsAvailable = false;
			}
		}

		@Override
		public void onGetCardListError(IncentivioException error) {
			Log.d(TAG,"onGetCardListError :"+error);
            stopProgressDialog();
			txtMyCards.setVisibility(View.GONE);
			txtGiftCards.setVisibility(View.GONE);
			layoutNoCreditCardMessage.setVisibility(View.VISIBLE);
			addNewCreditBtn.setVisibility(View.GONE);
			txtNoCardMsg.setText(activity.getString(R.string.toast_card_no_cards_available_text));
		}

	};

	/**
	 * After connecting, it registers the listener and re-enters getCardsRequestProcess, which now
	 * fetches. A disconnect clears the reference, so the next request binds again.
	 */
	private final ServiceConnection cardListConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			cardListService = (CardListService) ((LocalBinder) service).getService();
			if(cardListService != null) { cardListService.setCardListListener(cardListListener); }
			getCardsRequestProcess();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			cardListService = null;
		}
	};

	private void showProgressDialog(){
		progress.setVisibility(View.VISIBLE);
		layoutCardListViews.setVisibility(View.GONE);
	}

	private void stopProgressDialog(){
		// Does nothing while the activity is finishing or the progress bar is already hidden, so
		// repeated calls are harmless.
		if (!activity.isFinishing() && progress.getVisibility() == View.VISIBLE) {
			progress.setVisibility(View.GONE);
			layoutCardListViews.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		try{
			// unbindService throws IllegalArgumentException for a connection that is not bound,
			// for example when the view is destroyed offline before any bind; the exception is
			// caught and logged.
			activity.unbindService(cardListConnection);
        } catch (Exception e) {
			Log.d("SETT_PAYMENT", "unbindService:"+e.getMessage());
		}
		if (recaptchaHandle != null) {
			CaptchaManager.closeCaptcha(getActivity(), recaptchaHandle);
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setOnActivityResultsAction(requestCode,resultCode,data);
	}



	private void setOnActivityResultsAction(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled; any other result code does nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == CreditCardPaymentActivity.REQUEST_CODE__CARD_LIST) {

			defaultCreditCard=data.getParcelableExtra("get_add_card_default_object");
		} else if (resultCode == Activity.RESULT_OK && requestCode == CreditCardPaymentActivity.REQUEST_CODE_ADD_CARD) {
			
			// When the sheet returns data, the list is refreshed only if the delete flag is set,
			// and a success dialog follows; a null intent always triggers a refresh.
			if(data!=null) { 
				if(data.getBooleanExtra("credit_card_deleted_key",false)) {
					getCardsRequestProcess(); //refresh credit card list
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.card_delete_success_message));
				}
			}else{
				getCardsRequestProcess(); //refresh credit card list
			}
		}else if (resultCode == Activity.RESULT_OK && requestCode == CreditCardPaymentActivity.REQUEST_CODE_ADD_GIFT_CARD) {

			//refresh credit card list
			getCardsRequestProcess();
		} else if (resultCode == Activity.RESULT_OK && requestCode == CreditCardPaymentActivity.REQUEST_CODE_ADD_CARD_SQUARE) {
			// CardEntry reports the Square outcome. On success, the card is stored and the user
			// chooses between saving it through addCard and paying once with it; a cancel only
			// shows a toast.
			CardEntry.handleActivityResult(data, result->{
				if(result.isSuccess()) {
					cardResultSquare = result.getSuccessValue();
					new AlertDialog.Builder(context)
							.setMessage(getString(R.string.card_save_confirmation_message))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.card_save_confirmation_yes_button_caption), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									addCard();
								}
							})
							.setNegativeButton(getString(R.string.card_save_confirmation_no_button_caption), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									proceedToSquareOneTimePayment();
								}
							})
							.show();
				}
				else if(result.isCanceled()) {
					Toast.makeText(context, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	//Add card to Incentivio
	private void addCard() {
		// Uses the same two-pass bind as getCardsRequestProcess: the first call binds
		// AddCardService, and addCardConnection calls addCard again. With a reCAPTCHA handle, the
		// save runs inside the async token callback; otherwise it runs at once with a null token.
		// A thrown IncentivioException hides the progress bar and shows a generic error.
		if (CommonUtils.isConnectionAvailable(context)) {
			if (addCardService != null) {
				showProgressDialog();
				if (recaptchaHandle != null) {
					CaptchaManager.getCaptchaToken(getActivity(), recaptchaHandle, token -> {
						try {
							addCardService.addCard(getSquareCreditCard(), token);
						} catch (IncentivioException e) {
							stopProgressDialog();
							CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
						}
					});
				} else {
					try {
						addCardService.addCard(getSquareCreditCard(), null);
					} catch (IncentivioException e) {
						stopProgressDialog();
						CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
					}
				}
			} else {
				Intent it = new Intent(activity, AddCardService.class);
				activity.bindService(it, addCardConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * A true status re-fetches the list to show the new card; false shows the add-error message.
	 * On error, a message containing INTERNAL_SERVER_ERROR gives the generic dialog, any other
	 * error with a description shows that description, and the rest fall back to the add-error
	 * text.
	 */
	private final AddCardListener addCardListener = new AddCardListener() {

		@Override
		public void onAddCardSuccess(Boolean status) {
			stopProgressDialog();
			if(status) {
				getCardsRequestProcess();
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
			}
		}

		@Override
		public void onAddCardError(IncentivioException error) {
			stopProgressDialog();
			if(error != null && error.getErrorDescription(getActivity()) != null) {
				if (error.getErrorMessage() != null && error.getErrorMessage().contains("INTERNAL_SERVER_ERROR")) {
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				} else {
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getActivity()));
				}
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
			}
		}

	};

	/**
	 * Combines the hosting activity's "extra_location_id" intent extra with the stored Square card
	 * result.
	 */
	private CreditCard getSquareCreditCard() {
		return CommonUtils.getSquareCreditCard(activity.getIntent().getStringExtra("extra_location_id"), this.cardResultSquare);
	}

	private void proceedToSquareOneTimePayment() {
		CommonUtils.proceedToSquareOneTimePayment(activity, cardResultSquare);
	}

	/**
	 * After connecting, it registers addCardListener and calls addCard again so the pending save
	 * continues.
	 */
	private ServiceConnection addCardConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			addCardService = (AddCardService) ((LocalBinder) service).getService();
			if(addCardService != null) { addCardService.setAddCardListener(addCardListener); }
			addCard();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			addCardService = null;
		}
	};

	private void initRecaptcha() {
		Recaptcha recaptcha = AppConfigs.getRecaptcha();
		// A handle is requested only when reCAPTCHA is active, has a non-empty key id and is
		// enabled for payments; the handle arrives later through the callback.
		if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty()
				&& recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
			CaptchaManager.initCaptcha(getActivity(), recaptcha.getKeyId(), (handle -> {
						recaptchaHandle = handle;
					}
			));
		}
	}
}
