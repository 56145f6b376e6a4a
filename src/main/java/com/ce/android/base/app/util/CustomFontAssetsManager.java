/*
 * Supplies a font and a letter-spacing value for each text role named by
 * TextViewUtils.TextViewTypes, and keeps each one once it has been worked out, in a single shared
 * instance. getTypeface asks the application's brand object for a font path, loads it from the
 * app's assets with Typeface.createFromAsset, and uses a fixed asset path under fonts/ when the
 * brand gives none. getSpacing reads an integer resource for the role and stores it as a float.
 * Both methods keep their results in per-role fields: null marks a font not yet loaded and -1 a
 * spacing not yet read, so only the first call for a role does the work. Callers get the shared
 * object from getInstance and then call either method, in any order, as often as they like.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.graphics.Typeface;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * Holds two independent per-role stores, fonts and spacings, which the two lookup methods fill
 * lazily. The one link between them is the shared TextViewTypes key; a role can have an entry in
 * one method and not the other.
 */
public class CustomFontAssetsManager {

	/**
	 * Filled only by getInstance. Because it is static, this object and every font and spacing it
	 * has stored stay in use across screens and contexts for as long as this field holds it.
	 */
	private static CustomFontAssetsManager instance=null;

	/**
	 * Font store, one field per text role. A null field means getTypeface has not loaded that role
	 * yet. After the first load the field is never cleared or reassigned, so a brand font path
	 * that changes later does not reach this instance.
	 */
	private Typeface actionBarTypeface = null;
	private Typeface titleTypeface = null;
	private Typeface sectionHeadingTitleTypeface = null;
	private Typeface sectionHeadingBodyTypeface = null;
	private Typeface shortDescriptionTypeface = null;
	private Typeface longDescriptionTypeface = null;
	private Typeface navigationDrawerTypeface = null;
	private Typeface navigationDrawerHeaderTypeface = null;
	private Typeface bottomTabMenuTypeface = null;
	private Typeface labelTypeface = null;

	/**
	 * Used for EDIT_TEXT, and its brand path is also the second choice for SPECIAL_INFO_EDIT_TEXT.
	 */
	private Typeface editTextTypeface = null;
	/**
	 * Filled through a three-step chain: the special-info path, then the general edit-text path,
	 * then the medium .otf default.
	 */
	private Typeface editTextSpecialInfoTypeface = null;
	/**
	 * Used for BUTTON. The brand button path behind it is also the second choice for TAB_BUTTON,
	 * which reads that path again rather than reusing this field.
	 */
	private Typeface buttonTypeface = null;
	private Typeface buttonOptionCustomizeTypeface = null;
	/**
	 * Filled through a chain: the tab-button path, then the brand button path, then the medium
	 * .otf default.
	 */
	private Typeface tabButtonTextTypeface = null;
	private Typeface linksTypeface = null;
	/**
	 * Filled through a chain: the price path, then the brand title path, then the medium .otf
	 * default.
	 */
	private Typeface priceTypeface = null;
	private Typeface specialInstructionsTypeface = null;
	/**
	 * Filled through a chain: the header path, then the brand title path, then the medium .otf
	 * default.
	 */
	private Typeface orderItemOptionsHeaderTypeface = null;
	/**
	 * Filled through a chain: the options-title path, then the brand short-description path, then
	 * the regular .ttf default.
	 */
	private Typeface orderItemOptionsTitleTypeface = null;
	/**
	 * Reaches the same three-step result as the header above, the detail-page path, then the title
	 * path, then the default, by overwriting its local path variable before a single load.
	 */
	private Typeface orderItemOptionsHeaderdetailPageTypeface = null;
	/**
	 * If the brand path for this role is missing, this is filled by getLabelsFontStyle, so its
	 * font matches LABELS without sharing labelTypeface.
	 */
	private Typeface pastOrderHeaderTypeface = null;

	/**
	 * Loaded from the brand checkout path, or from the medium .otf default when that path is null
	 * or empty.
	 */
	private Typeface checkoutLayoutTypeface = null; 
	private Typeface italicLabelTypeface = null;
	private Typeface loyaltyCardTitleTypeface = null;
	private Typeface titleAlternateTypeface = null;

	/**
	 * Both action fonts, this one and the next, default to the bold .otf asset rather than the
	 * medium one used by most title-like roles.
	 */
	private Typeface offerDetailsActionTypeface = null;
	private Typeface shareMsgDetailActionsTypeface = null;

	private Typeface drawerMenuAuthButtonTypeface = null;
	private Typeface homeScreenSalutationTypeface = null;

	/**
	 * This field has no initializer, nor do several below, but as object fields they still start
	 * null, which is the marker the lazy checks in getTypeface test.
	 */
	private Typeface settingsChangePasswordTypeface;

	private Typeface applyOffersNoThanksTypeface;

	private Typeface creditCardDeleteBottomSheetHeaderTypeface = null;

	private Typeface orderScreenVehicleDetailsTypeface;
	private Typeface orderScreenDetailTitleTypeface;
	private Typeface orderScreenOrderOptionTitleTypeface;

	private Typeface homeScreenPersonalizedMessageGreetingTypeface;
	private Typeface homeScreenPersonalizedMessageUserNameTypeface;

	private Typeface timePickerCellItemTypeface;

	private Typeface orderFlowBottomSheetApplyButtonTypeface;

	private Typeface redeemOfferButtonTypeface;

	private Typeface creditCardOptionTypeface;

	private Typeface groupItemTitleTypeface;

	private Typeface storeTitleTypeface;

	private Typeface applyOffersTitleTypeface;

	private Typeface orderConfirmationDetailsTypeface;

	private Typeface orderCartOrderSummaryTypeface;

	private Typeface orderScreenOptionTypeface;

	private Typeface orderScreenPickupLocationTypeface;

	private Typeface tabNavigationTypeface;

	private Typeface topMenuFontStyleTypeface;

	private Typeface addItemSuccessBottomSheetTitleTypeface;
	private Typeface addItemSuccessBottomSheetContinueOrderingTypeface;
	private Typeface addItemSuccessBottomSheetHeaderTypeface;
	private Typeface offersBannerTypeface;
	private Typeface offerDisscountTypeface;
	private Typeface loyaltyBottomSheetTypeface;
	private Typeface creditCardTitleTypeface;
	private Typeface settingsPaymentMethodTitleTypeface;
	private Typeface pointCardTitlesTypeface;
	private Typeface customButtonTypeface;
	private Typeface customButtonBodyTypeface;
	private Typeface giftCardLabelTypeface;
	private Typeface giftCardEditTypeface;
	/**
	 * This field and orderReadyTimeTypeFace default to the bold .ttf asset, the same asset the
	 * final return of getTypeface loads for roles with no case.
	 */
	private Typeface pointsNumberTypeface;
	private Typeface customPointsDescriptionTypeface;
	private Typeface customDialogDescriptionTypeface;
	private Typeface orderReadyTimeTypeFace;
	private Typeface settingsPageToggleButtonsTypeFace;
	private Typeface bottomSheetShareTextTitleTypeFace;
	private Typeface bottomSheetShareTextMsgTypeFace;
	private Typeface loyaltyScreenViewDetailsTypeFace;
	private Typeface applicableOffersTitleTextTypeFace;
	private Typeface moreCustomizationTextTypeFace;
	private Typeface applyAvailableOffersTextViewTypeFace;
	private Typeface storeCellShortDiscriptionTypeFace;
	private Typeface groupItemShortDiscriptionTypeFace;
	private Typeface orderConfirmationDetailsTitleTypeFace;
	private Typeface messageShortDescriptionTextTypeFace;
	private Typeface messageRecivedTimeTextTypeFace;
	private Typeface bobaTimeLoyaltyScreenDescriptionTypeFace;
	private Typeface punchScreenDetailsDescriptionTypeFace;
	private Typeface punchScreenBottomSheetViewDetailsTitlesTypeFace;
	private Typeface settingsPageAddressesTitleTypeFace;
	private Typeface settingsPageAddressesDeleteBtnTypeFace;
	private Typeface settingsPageAddressesDetailsTypeFace;
	private Typeface recommendationScreenItemTitleTypeFace;


	/**
	 * Spacing store, one field per role, filled by getSpacing from integer resources. -1 marks a
	 * value not yet read; an int -1 widens to exactly -1.0f, so the == -1 tests are exact. If a
	 * resource itself holds -1, the field is rewritten with -1 on every call and getSpacing then
	 * returns letter_spacing_normal instead.
	 */
	private float actionBarSpace = -1;
	private float titleSpace = -1;
	private float sectionHeadingTitleSpace = -1;
	private float sectionHeadingBodySpace = -1;
	private float shortDescriptionSpace = -1;
	private float longDescriptionSpace = -1;
	private float navigationDrawerSpace = -1;
	private float navigationDrawerHeaderSpace = -1;
	private float bottomTabMenuSpace = -1;
	private float labelSpace = -1;

	/**
	 * Read from letter_spacing_edit_text, a resource shared with ORDER_SCREEN_OPTIONS,
	 * TAB_NAVIGATION, ADD_ITEM_SUCCESS_HEADER, CREDIT_CARD_TITLE, SETTINGS_PAYMENT_TITLE and
	 * GIFT_CARD_EDIT; each of those still keeps its own field.
	 */
	private float editTextSpace = -1;
	/**
	 * Read from letter_spacing_buttons, which ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON,
	 * CREDIT_CARD_OPTION and ADD_ITEM_SUCCESS_CONTINUE_ORDERING also read into their own fields.
	 */
	private float buttonSpace = -1;
	private float buttonOptionCustomizeSpace = -1;
	private float tabButtonSpace = -1;
	private float linksSpace = -1;
	private float priceSpace = -1;
	private float specialInstructionsSpace = -1;
	private float orderItemOptionsHeaderSpace = -1;
	private float pastOrderHeaderSpace = -1;
	private float checkoutLayoutSpace = -1;
	private float italicLabelSpace = -1;
	private float loyaltyCardTitleSpace = -1;
	private float titleAlternateSpace = -1;
	/**
	 * This field and shareMsgDetailActionSpace both read letter_spacing_offer_detais_actions but
	 * are stored apart, so each role does one resource read of its own.
	 */
	private float offerDetailsActionSpace = -1;
	private float shareMsgDetailActionSpace = -1;

	private float homeScreenSalutationSpace = -1;
	private float settingsChangePasswordSpace = -1;

	private float applyOffersNoThanksSpace = -1;

	private float creditCardDeleteBottomSheetHeaderSpace = -1;

	private float orderScreenVehicleDetailsSpace = -1;
	private float orderScreenDetailTitleSpace = -1;
	private float orderScreenOrderOptionTitleSpace = -1;

	private float homeScreenPersonalizedMessageGreetingSpace = -1;
	private float homeScreenPersonalizedMessageUserNameSpace = -1;

	private float timePickerCellItemSpace = -1;

	private float orderFlowBottomSheetApplyButtonSpace = -1;

	private float redeemOfferButtonSpace = -1;

	private float creditCardOptionSpace = -1;

	private float groupItemTitleSpace = -1;

	private float storeTitleSpace = -1;

	private float applyOffersTitleSpace = -1;

	private float orderConfirmationDetailsSpace = -1;

	private float orderCartOrderSummarySpace = -1;

	private float orderScreenOptionSpace = -1;

	private float orderScreenPickupLocationSpace = -1;

	private float tabNavigationSpace = -1;

	private float topMenuFontStyleSpace = -1;

	private float drawerMenuAuthButtonSpace = -1;

	private float addItemSuccessBottomSheetTitleSpace = -1;

	private float addItemSuccessBottomSheetContinueOrderingSpace = -1;

	private float addItemSuccessBottomSheetHeaderSpace = -1;

	private float offersBannerSpace = -1;

	private float offerDisscountSpace = -1;

	private float loyaltyBottomSheetSpace = -1;

	private float creditCardTitleSpace = -1;

	private float settingsPaymentMethodTitleSpace = -1;

	private float pointCardTitlesSpace = -1;

	/**
	 * Filled by the CUSTOM_BUTTON case; CUSTOM_BUTTON_BODY has no spacing case and gets
	 * letter_spacing_normal instead.
	 */
	private float customButtonTitlesSpace = -1;

	/**
	 * Filled from letter_spacing_labels, the same resource as LABELS, OFFERS_BANNER,
	 * LOYALTY_BOTTOM_SHEET and the three settings-address roles.
	 */
	private float giftCardLabelTitlesSpace = -1;

	private float giftCardEditTitlesSpace = -1;

	private float settingsPageToggleButtonsSpace = -1;

	private float bottomSheetShareTextTitleSpace = -1;

	private float bottomSheetShareTextMsgSpace = -1;

	private float loyaltyScreenViewDetailsSpace = -1;

	private float applicableOffersTitleTextSpace = -1;

	private float moreCustomizationTextSpace = -1;

	private float applyAvailableOffersTextViewSpace = -1;

	private float storeCellShortDiscriptionSpace = -1;

	private float groupItemShortDiscriptionSpace = -1;

	private float orderConfirmationDetailsTitleSpace = -1;

	private float messageShortDescriptionTextSpace = -1;

	private float messageRecivedTimeTextSpace = -1;

	private float bobaTimeLoyaltyScreenDescriptionSpace = -1;

	private float punchScreenDetailsDescriptionSpace = -1;

	private float punchScreenBottomSheetViewDetailsTitlesSpace = -1;

	private float settingsPageAddressesTitleSpace = -1;

	private float settingsPageAddressesDeleteBtnSpace = -1;

	private float settingsPageAddressesDetailsSpace = -1;

	private float recommendationScreenItemTitleSpace = -1;

	/**
	 * Private, so the only instance is the one getInstance makes. It does no work, which leaves
	 * every font field null and every spacing field at -1 until first asked for.
	 */
	private CustomFontAssetsManager(){

	}

	/**
	 * Returns the one shared instance, creating it on the first call and returning the same object
	 * after that. No method resets it, so stored fonts and spacings are kept for as long as the
	 * static field holds it.
	 */
	public static CustomFontAssetsManager getInstance(){
		if(instance==null){
			instance=new CustomFontAssetsManager();
		}
		return instance;
	}

	/**
	 * Returns the font for one role. If the role's field is still null, the case reads a path from
	 * the application's brand, loads it from context's assets when it is non-null and non-empty,
	 * and otherwise loads a fixed default; some roles try a second brand path first. The result
	 * goes into the role's field, so the brand is read once per role. context is used only for its
	 * AssetManager, and a null type makes the enum switch throw NullPointerException.
	 */
	public Typeface getTypeface(Context context,TextViewUtils.TextViewTypes type) {
		// Stays null only when no case matches type; the return line then puts the bold .ttf
		// default in its place.
		Typeface typeface = null;
		switch (type) {
			case ACTION_BAR:
				// The brand and the assets are touched only on the first ACTION_BAR request. If
				// createFromAsset throws, the assignment never happens, the field stays null, and
				// the next call tries the load again.
				if(actionBarTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getActionBarFontStyle();
					// isEmpty here and equalsIgnoreCase("") in later cases test the same thing,
					// since both are true only for a zero-length string. A path of spaces passes
					// the test and goes to createFromAsset as it is.
					if(font != null && !font.isEmpty()){
						actionBarTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						// Used when the brand path is null or empty. Example:
						// getActionBarFontStyle() returns "" → this medium .otf asset is loaded
						// and stored, and later ACTION_BAR calls return it without asking the
						// brand again.
						actionBarTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				// Copied into the shared local so every case leaves through the single return at
				// the end.
				typeface = actionBarTypeface;
				break;
			// Each enum value jumps straight to its own case, so the order of cases has no effect.
			// This title role defaults to the medium .otf, while its partner
			// BOTTOM_SHEET_SHARE_TEXT_MSG further down defaults to the regular .ttf.
			case BOTTOM_SHEET_SHARE_TEXT_TITLE:
				if(bottomSheetShareTextTitleTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBottomSheetShareTextTitleFontStyle();
					if(font != null && !font.isEmpty()){
						bottomSheetShareTextTitleTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						bottomSheetShareTextTitleTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = bottomSheetShareTextTitleTypeFace;
				break;
			// The brand title path read here is also the second choice for PRICE,
			// SPECIAL_INSTRUCTIONS_TITLE, SECTION_HEADING_TITLE, TITLE_TOP_MENU,
			// ORDER_ITEM_OPTIONS_HEADER, ORDER_SCREEN_ORDER_OPTIONS_TITLE, MORE_CUSTOMIZATION_TEXT
			// and ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE. Those cases read the path from the brand
			// again instead of reusing titleTypeface, so each keeps a Typeface of its own.
			case TITLE:
				if(titleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
					if(font != null && !font.isEmpty()){
						titleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						titleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = titleTypeface;
				break;

			// A single brand lookup with the medium .otf default; its spacing comes from its own
			// letter_spacing_recommendation_screen_item_title resource in getSpacing.
			case RECOMMENDATION_ITEM_TITLE:
				if(recommendationScreenItemTitleTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getRecommendationScreenItemTitleFontStyle();
					if(font != null && !font.isEmpty()){
						recommendationScreenItemTitleTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						recommendationScreenItemTitleTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = recommendationScreenItemTitleTypeFace;
				break;

			// The brand getter runs only while the field is null, so a brand path set after the
			// first call for this role is never seen.
			case BOBA_TIME_LOYALTY_DESCRIPTION:
				if(bobaTimeLoyaltyScreenDescriptionTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBobaTimeLoyaltyScreenDescriptionFontStyle();
					if(font != null && !font.isEmpty()){
						bobaTimeLoyaltyScreenDescriptionTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						bobaTimeLoyaltyScreenDescriptionTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = bobaTimeLoyaltyScreenDescriptionTypeFace;
				break;

			// Same one-lookup pattern; getSpacing pairs this role with
			// letter_spacing_punch_screen_view_details_titles.
			case PUNCH_SCREEN_BOTTOM_SHEET_VIEW_DETAILS_TITLES:
				if(punchScreenBottomSheetViewDetailsTitlesTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPunchScreenBottomSheetViewDetailsTitlesFontStyle();
					if(font != null && !font.isEmpty()){
						punchScreenBottomSheetViewDetailsTitlesTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						punchScreenBottomSheetViewDetailsTitlesTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = punchScreenBottomSheetViewDetailsTitlesTypeFace;
				break;

			// Defaults to the medium .otf; its spacing resource is
			// letter_spacing_apply_offers_no_thanks.
			case APPLY_OFFERS_NO_THANKS:
				if(applyOffersNoThanksTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getApplyOffersNoThanksFontStyle();
					if(font != null && !font.isEmpty()){
						applyOffersNoThanksTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						applyOffersNoThanksTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = applyOffersNoThanksTypeface;
				break;

			// The font comes from a path of its own, but its spacing in getSpacing is the shared
			// letter_spacing_title, the same value TITLE uses.
			case GROUP_ITEM_TITLE:
				if(groupItemTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGroupItemTitleFontStyle();
					if(font != null && !font.isEmpty()){
						groupItemTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						groupItemTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = groupItemTitleTypeface;
				break;

			// Single lookup with the medium .otf default; this font field and
			// timePickerCellItemSpace are filled independently by the two methods.
			case TIME_PICKER_CELL_ITEM:
				if(timePickerCellItemTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTimePickerCellItemFontStyle();
					if(font != null && !font.isEmpty()){
						timePickerCellItemTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						timePickerCellItemTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = timePickerCellItemTypeface;
				break;

			// Defaults to the medium .otf; its spacing resource is
			// letter_spacing_applicable_offers_title.
			case APPLICABLE_OFFERS_TITLE_TEXT:
				if(applicableOffersTitleTextTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getApplicableOffersTitleTextFontStyle();
					if(font != null && !font.isEmpty()){
						applicableOffersTitleTextTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						applicableOffersTitleTextTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = applicableOffersTitleTextTypeFace;
				break;

			// Store, apply-offers, confirmation, cart-summary and pickup-location titles each read
			// their own brand path but all take letter_spacing_title for spacing.
			case STORE_TITLE:
				if(storeTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getStoreTitleFontStyle();
					if(font != null && !font.isEmpty()){
						storeTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						storeTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = storeTitleTypeface;
				break;

			case APPLY_OFFERS_TITLE:
				if(applyOffersTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getApplyOffersTitleFontStyle();
					if(font != null && !font.isEmpty()){
						applyOffersTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						applyOffersTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = applyOffersTitleTypeface;
				break;

			case ORDER_CONFIRMATION_DETAILS:
				if(orderConfirmationDetailsTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationDetailsFontStyle();
					if(font != null && !font.isEmpty()){
						orderConfirmationDetailsTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderConfirmationDetailsTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = orderConfirmationDetailsTypeface;
				break;

			case ORDER_CART_ORDER_SUMMARY:
				if(orderCartOrderSummaryTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderCartOrderSummaryFontStyle();
					if(font != null && !font.isEmpty()){
						orderCartOrderSummaryTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderCartOrderSummaryTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = orderCartOrderSummaryTypeface;
				break;

			case ORDER_SCREEN_PICKUP_LOCATION:
				if(orderScreenPickupLocationTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderScreenPickupLocationFontStyle();
					if(font != null && !font.isEmpty()){
						orderScreenPickupLocationTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderScreenPickupLocationTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = orderScreenPickupLocationTypeface;
				break;

			// The salutation and the two personalized-message roles below each have their own
			// brand getter and field, so setting one path does not change the others.
			case HOME_SCREEN_SALUTATION:
				if(homeScreenSalutationTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getHomeScreenSalutationFontStyle();
					if(font != null && !font.isEmpty()){
						homeScreenSalutationTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						homeScreenSalutationTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = homeScreenSalutationTypeface;
				break;

			case HOME_SCREEN_PERSONALIZED_GREETING:
				if(homeScreenPersonalizedMessageGreetingTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getHomeScreenPersonalizedMessageGreetingTextFontStyle();
					if(font != null && !font.isEmpty()){
						homeScreenPersonalizedMessageGreetingTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						homeScreenPersonalizedMessageGreetingTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = homeScreenPersonalizedMessageGreetingTypeface;
				break;
			// Separate from the greeting case above: a brand path for the greeting alone leaves
			// the user-name text on the medium .otf default.
			case HOME_SCREEN_PERSONALIZED_MESSAGE_USER_NAME:
				if(homeScreenPersonalizedMessageUserNameTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getHomeScreenPersonalizedMessageUserNameTextFontStyle();
					if(font != null && !font.isEmpty()){
						homeScreenPersonalizedMessageUserNameTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						homeScreenPersonalizedMessageUserNameTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = homeScreenPersonalizedMessageUserNameTypeface;
				break;

			// From here the roles default to the regular .ttf instead of the medium .otf. The
			// brand short-description path read here is also the second choice for
			// SECTION_HEADING_BODY and ORDER_ITEM_OPTIONS_TITLE.
			case SHORT_DESCRIPTION:
				if(shortDescriptionTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getShortDescriptionTextFontStyle();
					// Null is tested before equalsIgnoreCase is called on font, which keeps a null
					// path from throwing and sends it to the default.
					if(font != null && !font.equalsIgnoreCase("")){
						shortDescriptionTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						shortDescriptionTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = shortDescriptionTypeface;
				break;
			// The confirmation-details title uses the regular .ttf default, while
			// ORDER_CONFIRMATION_DETAILS earlier uses the medium .otf; the two roles share no
			// field.
			case ORDER_CONFIRMATION_DETAILS_TITLE:
				if(orderConfirmationDetailsTitleTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationDetailsTitleFontsStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						orderConfirmationDetailsTitleTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderConfirmationDetailsTitleTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = orderConfirmationDetailsTitleTypeFace;
				break;
			// The group-item, store-cell and message short descriptions each read their own brand
			// path, and in getSpacing all three reuse letter_spacing_short_description.
			case GROUP_ITEM_SHORT_DESCRIPTION:
				if(groupItemShortDiscriptionTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGroupItemShortDiscriptionFontsStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						groupItemShortDiscriptionTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						groupItemShortDiscriptionTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = groupItemShortDiscriptionTypeFace;
				break;
			case STORE_CELL_SHORT_DESCRIPTION:
				if(storeCellShortDiscriptionTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getStoreCellShortDiscriptionFontsStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						storeCellShortDiscriptionTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						storeCellShortDiscriptionTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = storeCellShortDiscriptionTypeFace;
				break;
			case MESSAGE_SHORT_DESCRIPTION:
				if(messageShortDescriptionTextTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMessageShortDescriptionTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						messageShortDescriptionTextTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						messageShortDescriptionTextTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = messageShortDescriptionTextTypeFace;
				break;

			// Regular .ttf default; spacing comes from a resource of its own,
			// letter_spacing_long_description.
			case LONG_DESCRIPTION:
				if(longDescriptionTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLongDescriptionTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						longDescriptionTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						longDescriptionTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = longDescriptionTypeface;
				break;
			// Although a button, this role defaults to the regular .ttf, unlike BUTTON, which
			// defaults to the medium .otf.
			case REDEEM_OFFER_BUTTON:
				if(redeemOfferButtonTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getRedeemOfferButtonFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						redeemOfferButtonTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						redeemOfferButtonTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = redeemOfferButtonTypeface;
				break;
			// The drawer auth button and NAVIGATION_DRAWER both default to the regular .ttf.
			case NAVIGATION_DRAWER_AUTH_BUTTON:
				if(drawerMenuAuthButtonTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDrawerMenuAuthButtonFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						drawerMenuAuthButtonTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						drawerMenuAuthButtonTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = drawerMenuAuthButtonTypeface;
				break;
			case NAVIGATION_DRAWER:
				if(navigationDrawerTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getNavigationDrawerFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						navigationDrawerTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						navigationDrawerTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = navigationDrawerTypeface;
				break;
			// Defaults to the medium .otf, while NAVIGATION_DRAWER just above defaults to the
			// regular .ttf, so a brand with neither path set shows the header and the items in
			// different fonts.
			case NAVIGATION_DRAWER_HEADER:
				if(navigationDrawerHeaderTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getNavigationDrawerHeaderFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						navigationDrawerHeaderTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						navigationDrawerHeaderTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = navigationDrawerHeaderTypeface;
				break;
			// Without a bottom-tab path this falls back to getLabelsFontStyle, not to
			// labelTypeface. Example: tab path "" and labels path "fonts/x.ttf" →
			// getLabelsFontStyle loads fonts/x.ttf again and the result is stored here, separate
			// from labelTypeface.
			case BOTTOM_TAB_MENU:
				if(bottomTabMenuTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyleOfBottomTabMenu();
					if(font != null && !font.equalsIgnoreCase("")){
						bottomTabMenuTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						// The labels path is read from the brand at this moment, so it does not
						// matter whether LABELS was ever requested.
						bottomTabMenuTypeface = getLabelsFontStyle(context);
					}
				}
				typeface = bottomTabMenuTypeface;
				break;
			// Reads the same brand labels path that getLabelsFontStyle uses, with the same regular
			// .ttf default, so BOTTOM_TAB_MENU and PAST_ORDER_HEADER end up on the same asset as
			// this role when their own paths are missing.
			case LABELS:
				if(labelTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						labelTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						labelTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = labelTypeface;
				break;

			// Regular .ttf default; spacing uses letter_spacing_punch_screen_details_description,
			// the first case in getSpacing.
			case PUNCH_SCREEN_DETAILS_DESCRIPTION:
				if(punchScreenDetailsDescriptionTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPunchScreenDetailsDescriptionFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						punchScreenDetailsDescriptionTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						punchScreenDetailsDescriptionTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = punchScreenDetailsDescriptionTypeFace;
				break;
			// The three settings-address roles default to the medium .otf and in getSpacing all
			// share letter_spacing_labels.
			case SETTINGS_ADDRESSES_TITLE:
				if(settingsPageAddressesTitleTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSettingsScreenAddressesTitleFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						settingsPageAddressesTitleTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						settingsPageAddressesTitleTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = settingsPageAddressesTitleTypeFace;
				break;
			case SETTINGS_ADDRESSES_DELETE_BTN:
				if(settingsPageAddressesDeleteBtnTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSettingsScreenAddressesDeleteBtnFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						settingsPageAddressesDeleteBtnTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						settingsPageAddressesDeleteBtnTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = settingsPageAddressesDeleteBtnTypeFace;
				break;
			case SETTINGS_ADDRESSES_DETAILS:
				if(settingsPageAddressesDetailsTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSettingsScreenAddressesDetailsFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						settingsPageAddressesDetailsTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						settingsPageAddressesDetailsTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = settingsPageAddressesDetailsTypeFace;
				break;

			// Regular .ttf default; its spacing resource is
			// letter_spacing_order_screen_detail_title.
			case ORDER_SCREEN_DETAIL_TITLE:
				if(orderScreenDetailTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderScreenDetailTitleFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						orderScreenDetailTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderScreenDetailTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = orderScreenDetailTitleTypeface;
				break;
			// Regular .ttf default; its spacing resource is letter_spacing_message_recived_time.
			case MESSAGE_RECIVED_TIME:
				if(messageRecivedTimeTextTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMessageRecivedTimeTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						messageRecivedTimeTextTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						messageRecivedTimeTextTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = messageRecivedTimeTextTypeFace;
				break;
			case APPLY_AVAILABLE_OFFERS_TEXT_VIEW:
				if(applyAvailableOffersTextViewTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getApplyAvailableOffersTextViewFontsStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						applyAvailableOffersTextViewTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						applyAvailableOffersTextViewTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = applyAvailableOffersTextViewTypeFace;
				break;
			// Regular .ttf default; its spacing resource is
			// letter_spacing_loyalty_screen_view_details_text.
			case LOYALTY_SCREEN_VIEW_DETAILS:
				if(loyaltyScreenViewDetailsTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyScreenViewDetailsFontsStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						loyaltyScreenViewDetailsTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						loyaltyScreenViewDetailsTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = loyaltyScreenViewDetailsTypeFace;
				break;
			// Regular .ttf default; its spacing comes from the order_screen_vehicle_details
			// integer resource.
			case ORDER_SCREEN_VEHICLE_DETAILS:
				if(orderScreenVehicleDetailsTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderScreenVehicleDetailsFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						orderScreenVehicleDetailsTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderScreenVehicleDetailsTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = orderScreenVehicleDetailsTypeface;
				break;
			// Partner of BOTTOM_SHEET_SHARE_TEXT_TITLE, but with the regular .ttf default and its
			// own letter_spacing_share_text_msg spacing.
			case BOTTOM_SHEET_SHARE_TEXT_MSG:
				if(bottomSheetShareTextMsgTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBottomSheetShareTextMsgFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						bottomSheetShareTextMsgTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						bottomSheetShareTextMsgTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = bottomSheetShareTextMsgTypeFace;
				break;

			// The brand getter here is getOfferBannerFontStyle; its spacing in getSpacing is
			// letter_spacing_labels.
			case OFFERS_BANNER:
				if(offersBannerTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOfferBannerFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						offersBannerTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						offersBannerTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = offersBannerTypeface;
				break;

			// Regular .ttf default; spacing comes from the offer_discount integer resource.
			case OFFER_DISCOUNT:
				if(offerDisscountTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOfferDisscountFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						offerDisscountTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						offerDisscountTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = offerDisscountTypeface;
				break;

			case LOYALTY_BOTTOM_SHEET:
				if(loyaltyBottomSheetTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyBottomSheetFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						loyaltyBottomSheetTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						loyaltyBottomSheetTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = loyaltyBottomSheetTypeface;
				break;
			// The edit-text path read here is the second choice for SPECIAL_INFO_EDIT_TEXT, which
			// reads it again, so the two roles do not share a Typeface field.
			case EDIT_TEXT:
				if(editTextTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getEditTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						editTextTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						editTextTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = editTextTypeface;
				break;

			// Medium .otf default; spacing comes from letter_spacing_toggle_buttons_text.
			case TOGGLE_BUTTONS_TEXT:
				if(settingsPageToggleButtonsTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSettingsPageToggleButtonsFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						settingsPageToggleButtonsTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						settingsPageToggleButtonsTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = settingsPageToggleButtonsTypeFace;
				break;

			// Medium .otf default; spacing comes from the credit_card_delete_bottomsheet_header
			// integer resource.
			case CREDIT_CARD_DELETE_BOTTOM_SHEET_HEADER:
				if(creditCardDeleteBottomSheetHeaderTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCreditCardDeleteBottomSheetHeaderFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						creditCardDeleteBottomSheetHeaderTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						creditCardDeleteBottomSheetHeaderTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = creditCardDeleteBottomSheetHeaderTypeface;
				break;

			// The order-screen options and tab-navigation roles both default to the medium .otf
			// and both take letter_spacing_edit_text for spacing.
			case ORDER_SCREEN_OPTIONS:
				if(orderScreenOptionTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderScreenOptionFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						orderScreenOptionTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderScreenOptionTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = orderScreenOptionTypeface;
				break;

			case TAB_NAVIGATION:
				if(tabNavigationTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTabNavigationFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						tabNavigationTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						tabNavigationTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = tabNavigationTypeface;
				break;

			// Has a font case but no spacing case, so getSpacing gives this role
			// letter_spacing_normal.
			case ADD_ITEM_SUCCESS_TITLE:
				if(addItemSuccessBottomSheetTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAddItemSuccessBottomSheetTitleFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						addItemSuccessBottomSheetTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						addItemSuccessBottomSheetTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = addItemSuccessBottomSheetTitleTypeface;
				break;

			// The brand getter spelling here is getAddItemSuccessBottomSheetHederFontStyle;
			// spacing comes from letter_spacing_edit_text.
			case ADD_ITEM_SUCCESS_HEADER:
				if(addItemSuccessBottomSheetHeaderTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAddItemSuccessBottomSheetHederFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						addItemSuccessBottomSheetHeaderTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						addItemSuccessBottomSheetHeaderTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = addItemSuccessBottomSheetHeaderTypeface;
				break;

			case CREDIT_CARD_TITLE:
				if(creditCardTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCreditCardTitleFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						creditCardTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						creditCardTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = creditCardTitleTypeface;
				break;

			case SETTINGS_PAYMENT_TITLE:
				if(settingsPaymentMethodTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSettingsPaymentMethodTitleFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						settingsPaymentMethodTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						settingsPaymentMethodTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = settingsPaymentMethodTitleTypeface;
				break;

			// Three-step chain. Example: special-info path null, edit-text path "fonts/e.ttf" →
			// fonts/e.ttf is loaded; both paths empty → the medium .otf default. This role has no
			// spacing case, so it gets letter_spacing_normal.
			case SPECIAL_INFO_EDIT_TEXT:
				if(editTextSpecialInfoTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSpecialInfoEditTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						editTextSpecialInfoTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						// Reuses the local font variable for the second lookup; the null/empty
						// test that follows applies to this new value only.
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getEditTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							editTextSpecialInfoTypeface =  Typeface.createFromAsset(context.getAssets(),font);
						}else{
							editTextSpecialInfoTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
						}
					}
				}
				typeface = editTextSpecialInfoTypeface;
				break;
			// The brand button path read here is also the second choice for TAB_BUTTON.
			case BUTTON:
				if(buttonTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getButtonTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						buttonTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						buttonTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = buttonTypeface;
				break;
			// Medium .otf default; spacing has its own letter_spacing_buttons_option_customize
			// resource rather than the shared button one.
			case BUTTON_OPTION_CUSTOMIZE:
				if(buttonOptionCustomizeTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOptionCustomizeButtonTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						buttonOptionCustomizeTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						buttonOptionCustomizeTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = buttonOptionCustomizeTypeface;
				break;

			// The font path is its own, but getSpacing gives this role the shared
			// letter_spacing_buttons value.
			case ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON:
				if(orderFlowBottomSheetApplyButtonTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderFlowBottomSheetApplyButtonFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						orderFlowBottomSheetApplyButtonTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderFlowBottomSheetApplyButtonTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = orderFlowBottomSheetApplyButtonTypeface;
				break;

			// Medium .otf default; spacing comes from letter_spacing_settings_change_password.
			case SETTINGS_CHANGE_PASSWORD:
				if(settingsChangePasswordTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSettingsChangePasswordFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						settingsChangePasswordTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						settingsChangePasswordTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = settingsChangePasswordTypeface;
				break;

			// Credit-card option and add-item continue-ordering both default to the medium .otf
			// and both take letter_spacing_buttons for spacing.
			case CREDIT_CARD_OPTION:
				if(creditCardOptionTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCreditCardOptionFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						creditCardOptionTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						creditCardOptionTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = creditCardOptionTypeface;
				break;
			case ADD_ITEM_SUCCESS_CONTINUE_ORDERING:
				if(addItemSuccessBottomSheetContinueOrderingTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAddItemSuccessBottomSheetContinueOrderingFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						addItemSuccessBottomSheetContinueOrderingTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						addItemSuccessBottomSheetContinueOrderingTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = addItemSuccessBottomSheetContinueOrderingTypeface;
				break;
			// Chain: tab-button path, then the brand button path, then the medium .otf. Example:
			// tab path "", button path "fonts/b.otf" → fonts/b.otf is loaded and stored here,
			// while buttonTypeface stays unloaded if BUTTON was never asked for.
			case TAB_BUTTON:
				if(tabButtonTextTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTabButtonTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						tabButtonTextTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getButtonTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							tabButtonTextTypeface =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							tabButtonTextTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
						}
					}
				}
				typeface = tabButtonTextTypeface;
				break;
			// Regular .ttf default; spacing has its own letter_spacing_links resource.
			case LINKS:
				if(linksTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLinksTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						linksTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						linksTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = linksTypeface;
				break;
			// Chain: price path, then title path, then the medium .otf. Example: price path null,
			// title path "fonts/t.otf" → PRICE shows fonts/t.otf but keeps letter_spacing_price
			// for spacing.
			case PRICE:
				if(priceTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPriceTextFontStyle();
					if(font !=null && !font.equalsIgnoreCase("")){
						priceTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							priceTypeface =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							priceTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
						}
					}
				}
				typeface = priceTypeface;
				break;

			// Same title-path chain as PRICE, with letter_spacing_special_instructions_title for
			// spacing.
			case SPECIAL_INSTRUCTIONS_TITLE:
				if(specialInstructionsTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSpecialInstructionsTitleFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						specialInstructionsTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							specialInstructionsTypeface =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							specialInstructionsTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
						}
					}
				}
				typeface = specialInstructionsTypeface;
				break;

			// Same title-path chain; in getSpacing this role and TITLE_TOP_MENU share
			// letter_spacing_section_heading_title.
			case SECTION_HEADING_TITLE:
				if(sectionHeadingTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSectionHeadingTitleTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						sectionHeadingTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							sectionHeadingTitleTypeface =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							sectionHeadingTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
						}	
					}
				}
				typeface = sectionHeadingTitleTypeface;
				break;

			// Top-menu text falls back to the title path, and its spacing reuses the
			// section-heading-title resource.
			case TITLE_TOP_MENU:
				if(topMenuFontStyleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTopMenuFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						topMenuFontStyleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							topMenuFontStyleTypeface =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							topMenuFontStyleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
						}	
					}
				}
				typeface = topMenuFontStyleTypeface;
				break;

			// Falls back to the short-description path, not the title path, and ends on the
			// regular .ttf, which keeps section bodies on the description default rather than the
			// title default.
			case SECTION_HEADING_BODY:
				if(sectionHeadingBodyTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSectionHeadingBodyTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						sectionHeadingBodyTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getShortDescriptionTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							sectionHeadingBodyTypeface =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							sectionHeadingBodyTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
						}	
					}
				}
				typeface = sectionHeadingBodyTypeface;
				break;

			// Same short-description chain as SECTION_HEADING_BODY, but this role has no spacing
			// case, so getSpacing returns letter_spacing_normal for it.
			case ORDER_ITEM_OPTIONS_TITLE:
				if(orderItemOptionsTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderItemOptionsTitleFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						orderItemOptionsTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getShortDescriptionTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							orderItemOptionsTitleTypeface =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							orderItemOptionsTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
						}	
					}
				}
				typeface = orderItemOptionsTitleTypeface;
				break;

			// Title-path chain; spacing comes from letter_spacing_order_item_options_header.
			case ORDER_ITEM_OPTIONS_HEADER:
				if(orderItemOptionsHeaderTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderItemOptionsHeaderFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						orderItemOptionsHeaderTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							orderItemOptionsHeaderTypeface =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							orderItemOptionsHeaderTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
						}	
					}
				}
				typeface = orderItemOptionsHeaderTypeface;
				break;

			// Title-path chain; spacing comes from
			// letter_spacing_order_screen_order_options_title.
			case ORDER_SCREEN_ORDER_OPTIONS_TITLE:
				if(orderScreenOrderOptionTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderScreenOrderOptionTitleFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						orderScreenOrderOptionTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							orderScreenOrderOptionTitleTypeface =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							orderScreenOrderOptionTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
						}	
					}
				}
				typeface = orderScreenOrderOptionTitleTypeface;
				break;

			// Title-path chain; spacing comes from letter_spacing_more_customization_text.
			case MORE_CUSTOMIZATION_TEXT:
				if(moreCustomizationTextTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMoreCustomizationTextFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						moreCustomizationTextTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
						if(font != null && !font.equalsIgnoreCase("")){
							moreCustomizationTextTypeFace =  Typeface.createFromAsset(context.getAssets(), font);
						}else{
							moreCustomizationTextTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
						}	
					}
				}
				typeface = moreCustomizationTextTypeFace;
				break;

			// Written as substitute-then-load rather than nested checks, but the outcome matches
			// the other title-path chains. This role has no spacing case and gets
			// letter_spacing_normal.
			case ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE:
				if(orderItemOptionsHeaderdetailPageTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderItemOptionsHeaderDetailPageFontStyle();
					// Replaces a null or empty detail-page path with the title path, so the single
					// test below covers both lookups; if the title path is also empty the medium
					// .otf is used.
					if(font == null || font.equalsIgnoreCase("")){
						font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
					}
					if(font != null && !font.equalsIgnoreCase("")){
						orderItemOptionsHeaderdetailPageTypeface = Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderItemOptionsHeaderdetailPageTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = orderItemOptionsHeaderdetailPageTypeface;
				break;
			// Without its own path this role takes the labels font through getLabelsFontStyle,
			// read fresh from the brand at this call.
			case PAST_ORDER_HEADER:
				if(pastOrderHeaderTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPastOrdersHeaderItemsFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						pastOrderHeaderTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						pastOrderHeaderTypeface = getLabelsFontStyle(context);
					}
				}
				typeface = pastOrderHeaderTypeface;
				break;
			// Medium .otf default; spacing comes from letter_spacing_checkout_layout.
			case CHECKOUT_LAYOUT:
				if(checkoutLayoutTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomCheckoutLayoutFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						checkoutLayoutTypeface = Typeface.createFromAsset(context.getAssets(),font);
					}else{
						checkoutLayoutTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = checkoutLayoutTypeface;
				break;	
			// Defaults to the same regular .ttf as LABELS, not to a separate italic asset, so a
			// brand without this path shows upright text here.
			case LABELS_ITALIC:	
				if(italicLabelTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsItalicFontStyle();
					if(font != null && !font.equalsIgnoreCase("")){
						italicLabelTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						italicLabelTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = italicLabelTypeface;
				break;	

			// The brand getter here is getLoyaltyCardTitleFont; spacing comes from the shared
			// letter_spacing_title.
			case LOYALTY_CARD_ID_TITLE:
				if(loyaltyCardTitleTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyCardTitleFont();
					if(font != null && !font.equalsIgnoreCase("")){
						loyaltyCardTitleTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						loyaltyCardTitleTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = loyaltyCardTitleTypeface;
				break;	
			// Medium .otf default; spacing comes from letter_spacing_title_alternate.
			case TITLE_ALTERNATE:
				if(titleAlternateTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleAlternateFont();
					if(font != null && !font.equalsIgnoreCase("")){
						titleAlternateTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						titleAlternateTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = titleAlternateTypeface;
				break;
			// One of the two roles that default to the bold .otf asset; spacing comes from
			// letter_spacing_offer_detais_actions.
			case OFFER_DETAILS_ACTIONS:
				if(offerDetailsActionTypeface==null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOfferDetailActionsFontStyle();
					if(font!=null&&!font.equalsIgnoreCase("")){
						offerDetailsActionTypeface=Typeface.createFromAsset(context.getAssets(), font);
					}
					else{
						offerDetailsActionTypeface=Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTBold.otf");
					}
				}
				typeface=offerDetailsActionTypeface;
				break;
			// Also defaults to the bold .otf and reads the same spacing resource as
			// OFFER_DETAILS_ACTIONS.
			case SHARE_MSG_DETAILS_ACTIONS:
				if(shareMsgDetailActionsTypeface==null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getShareMsgDetailActionsFontStyle();
					if(font!=null&&!font.equalsIgnoreCase("")){
						shareMsgDetailActionsTypeface=Typeface.createFromAsset(context.getAssets(), font);
					}
					else{
						shareMsgDetailActionsTypeface=Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTBold.otf");
					}
				}
				typeface=shareMsgDetailActionsTypeface;
				break;
			// Regular .ttf default; spacing uses the shared letter_spacing_title.
			case POINT_CARD_TITLES:
				if(pointCardTitlesTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPointCardTitlesFont();
					if(font != null && !font.equalsIgnoreCase("")){
						pointCardTitlesTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						pointCardTitlesTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = pointCardTitlesTypeface;
				break;
			// Medium .otf default; spacing comes from letter_spacing_custom_button, read into
			// customButtonTitlesSpace.
			case CUSTOM_BUTTON:
				if(customButtonTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomButtonFont();
					if(font != null && !font.equalsIgnoreCase("")){
						customButtonTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						customButtonTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = customButtonTypeface;
				break;
			// Regular .ttf default; spacing uses letter_spacing_labels.
			case GIFT_CARD_LABEL:
				if(giftCardLabelTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGiftCardLabelFont();
					if(font != null && !font.equalsIgnoreCase("")){
						giftCardLabelTypeface = Typeface.createFromAsset(context.getAssets(),font);
					}else{
						giftCardLabelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
					}
				}
				typeface = giftCardLabelTypeface;
				break;
			// Medium .otf default; spacing uses letter_spacing_edit_text.
			case GIFT_CARD_EDIT:
				if(giftCardEditTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGiftCardEditFont();
					if(font != null && !font.equalsIgnoreCase("")){
						giftCardEditTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						giftCardEditTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = giftCardEditTypeface;
				break;
			// Defaults to the bold .ttf, the same asset as the final fallback below; this role has
			// no spacing case.
			case POINTS_NUMBER:
				if(pointsNumberTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPointsNumberFont();
					if(font != null && !font.isEmpty()){
						pointsNumberTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						pointsNumberTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf");
					}
				}
				typeface = pointsNumberTypeface;
				break;
			// The custom points and dialog description roles default to the medium .otf and have
			// no spacing case, so both get letter_spacing_normal.
			case CUSTOM_POINTS_DESCRIPTION:
				if(customPointsDescriptionTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomPointsDescriptionFont();
					if(font != null && !font.isEmpty()){
						customPointsDescriptionTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						customPointsDescriptionTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = customPointsDescriptionTypeface;
				break;
			case CUSTOM_DIALOG_DESCRIPTION:
				if(customDialogDescriptionTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomDialogDescriptionFont();
					if(font != null && !font.isEmpty()){
						customDialogDescriptionTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						customDialogDescriptionTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = customDialogDescriptionTypeface;
				break;
			// Its brand path is read apart from CUSTOM_BUTTON's, so the body can differ from the
			// button title; it has no spacing case.
			case CUSTOM_BUTTON_BODY:
				if(customButtonBodyTypeface == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomButtonBodyFont();
					if(font != null && !font.equalsIgnoreCase("")){
						customButtonBodyTypeface =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						customButtonBodyTypeface =  Typeface.createFromAsset(context.getAssets(), "fonts/FuturaPTMedium.otf");
					}
				}
				typeface = customButtonBodyTypeface;
				break;
			// Defaults to the bold .ttf; no spacing case, so getSpacing returns
			// letter_spacing_normal for it.
			case ORDER_READY_TIME_LABEL:
				if(orderReadyTimeTypeFace == null){
					String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderReadyTimeLabelFont();
					if(font != null && !font.isEmpty()){
						orderReadyTimeTypeFace =  Typeface.createFromAsset(context.getAssets(),font);
					}else{
						orderReadyTimeTypeFace =  Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf");
					}
				}
				typeface = orderReadyTimeTypeFace;
				break;
		}
		// Reached with null only when type matched no case. That bold .ttf typeface is loaded on
		// every such call and never stored, so a role with no case here pays an asset load each
		// time.
		return typeface != null ? typeface : Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf");
	}

	/**
	 * Loads the brand labels path, or the regular .ttf when it is null or empty, and returns it
	 * without storing it; the BOTTOM_TAB_MENU and PAST_ORDER_HEADER cases store the result in
	 * their own fields instead.
	 */
	private Typeface getLabelsFontStyle(Context context){
		String font = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyle();
		// Null is tested first so equalsIgnoreCase is never called on a null path.
		if(font!=null&&!font.equalsIgnoreCase("")){
			return Typeface.createFromAsset(context.getAssets(),font);
		}
		else{
			return Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
		}
	}

	/**
	 * Returns the letter spacing for one role. If the role's field is still -1, the case reads an
	 * integer resource through context and stores it as a float; roles with no case, or whose
	 * stored value is -1, get letter_spacing_normal. Every value passes through getInteger, so
	 * results are whole numbers, e.g. a resource of 2 gives 2.0f. A null type makes the switch
	 * throw NullPointerException.
	 */
	public float getSpacing(Context context, TextViewUtils.TextViewTypes type){
		// -1 here means no case matched; the check before the return swaps it for the normal
		// spacing.
		float result = -1;
		switch(type){
			case PUNCH_SCREEN_DETAILS_DESCRIPTION :
				// Read once per role; after this the field holds the resource value and later
				// calls skip getResources.
				if(punchScreenDetailsDescriptionSpace == -1){
					punchScreenDetailsDescriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_punch_screen_details_description);
				}
				result = punchScreenDetailsDescriptionSpace;
				break;
			// The three settings-address roles each read letter_spacing_labels into their own
			// field, so changing that one resource moves all three, along with LABELS and the
			// other label-spaced roles.
			case SETTINGS_ADDRESSES_TITLE :
				if(settingsPageAddressesTitleSpace == -1){
					settingsPageAddressesTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
				}
				result = settingsPageAddressesTitleSpace;
				break;
			case SETTINGS_ADDRESSES_DELETE_BTN :
				if(settingsPageAddressesDeleteBtnSpace == -1){
					settingsPageAddressesDeleteBtnSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
				}
				result = settingsPageAddressesDeleteBtnSpace;
				break;
			case SETTINGS_ADDRESSES_DETAILS :
				if(settingsPageAddressesDetailsSpace == -1){
					settingsPageAddressesDetailsSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
				}
				result = settingsPageAddressesDetailsSpace;
				break;
			// Order-screen detail title keeps its own resource,
			// letter_spacing_order_screen_detail_title, though its font defaults to the regular
			// .ttf like description roles.
			case ORDER_SCREEN_DETAIL_TITLE :
				if(orderScreenDetailTitleSpace == -1){
					orderScreenDetailTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_order_screen_detail_title);
				}
				result = orderScreenDetailTitleSpace;
				break;
			case MESSAGE_RECIVED_TIME :
				if(messageRecivedTimeTextSpace == -1){
					messageRecivedTimeTextSpace = context.getResources().getInteger(R.integer.letter_spacing_message_recived_time);
				}
				result = messageRecivedTimeTextSpace;
				break;
			case APPLY_AVAILABLE_OFFERS_TEXT_VIEW :
				if(applyAvailableOffersTextViewSpace == -1){
					applyAvailableOffersTextViewSpace = context.getResources().getInteger(R.integer.letter_spacing_apply_available_offers_text_view);
				}
				result = applyAvailableOffersTextViewSpace;
				break;
			case LOYALTY_SCREEN_VIEW_DETAILS:
				if(loyaltyScreenViewDetailsSpace == -1){
					loyaltyScreenViewDetailsSpace = context.getResources().getInteger(R.integer.letter_spacing_loyalty_screen_view_details_text);
				}
				result = loyaltyScreenViewDetailsSpace;
				break;
			// The order_screen_vehicle_details resource feeds only this role.
			case ORDER_SCREEN_VEHICLE_DETAILS:
				if(orderScreenVehicleDetailsSpace == -1){
					orderScreenVehicleDetailsSpace = context.getResources().getInteger(R.integer.order_screen_vehicle_details);
				}
				result = orderScreenVehicleDetailsSpace;
				break;
			case BOTTOM_SHEET_SHARE_TEXT_MSG:
				if(bottomSheetShareTextMsgSpace == -1){
					bottomSheetShareTextMsgSpace = context.getResources().getInteger(R.integer.letter_spacing_share_text_msg);
				}
				result = bottomSheetShareTextMsgSpace;
				break;

			// Offer banner text is spaced like labels, not like the offer discount below, which
			// has its own offer_discount resource.
			case OFFERS_BANNER:
				if(offersBannerSpace == -1){
					offersBannerSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
				}
				result = offersBannerSpace;
				break;
			case OFFER_DISCOUNT:
				if(offerDisscountSpace == -1){
					offerDisscountSpace = context.getResources().getInteger(R.integer.offer_discount);
				}
				result = offerDisscountSpace;
				break;
			case LOYALTY_BOTTOM_SHEET:
				if(loyaltyBottomSheetSpace == -1){
					loyaltyBottomSheetSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
				}
				result = loyaltyBottomSheetSpace;
				break;
			// letter_spacing_edit_text is read here and by six other roles below; each stores its
			// own copy after one read.
			case EDIT_TEXT:
				if(editTextSpace == -1){
					editTextSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
				}
				result = editTextSpace;
				break;
			case TOGGLE_BUTTONS_TEXT:
				if(settingsPageToggleButtonsSpace == -1){
					settingsPageToggleButtonsSpace = context.getResources().getInteger(R.integer.letter_spacing_toggle_buttons_text);
				}
				result = settingsPageToggleButtonsSpace;
				break;
			case CREDIT_CARD_DELETE_BOTTOM_SHEET_HEADER:
				if(creditCardDeleteBottomSheetHeaderSpace == -1){
					creditCardDeleteBottomSheetHeaderSpace = context.getResources().getInteger(R.integer.credit_card_delete_bottomsheet_header);
				}
				result = creditCardDeleteBottomSheetHeaderSpace;
				break;
			case ORDER_SCREEN_OPTIONS:
				if(orderScreenOptionSpace == -1){
					orderScreenOptionSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
				}
				result = orderScreenOptionSpace;
				break;
			case TAB_NAVIGATION:
				if(tabNavigationSpace == -1){
					tabNavigationSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
				}
				result = tabNavigationSpace;
				break;
			case ADD_ITEM_SUCCESS_HEADER:
				if(addItemSuccessBottomSheetHeaderSpace == -1){
					addItemSuccessBottomSheetHeaderSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
				}
				result = addItemSuccessBottomSheetHeaderSpace;
				break;
			case CREDIT_CARD_TITLE:
				if(creditCardTitleSpace == -1){
					creditCardTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
				}
				result = creditCardTitleSpace;
				break;
			case SETTINGS_PAYMENT_TITLE:
				if(settingsPaymentMethodTitleSpace == -1){
					settingsPaymentMethodTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
				}
				result = settingsPaymentMethodTitleSpace;
				break;
			// Integer comparison against the float field: -1 widens to -1.0f, so this matches only
			// the untouched initial value.
			case BUTTON:
				if(buttonSpace==-1){
					buttonSpace = context.getResources().getInteger(R.integer.letter_spacing_buttons);
				}
				result = buttonSpace;
				break;
			case BUTTON_OPTION_CUSTOMIZE:
				if(buttonOptionCustomizeSpace==-1){
					buttonOptionCustomizeSpace = context.getResources().getInteger(R.integer.letter_spacing_buttons_option_customize);
				}
				result = buttonOptionCustomizeSpace;
				break;
			case ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON:
				if(orderFlowBottomSheetApplyButtonSpace==-1){
					orderFlowBottomSheetApplyButtonSpace = context.getResources().getInteger(R.integer.letter_spacing_buttons);
				}
				result = orderFlowBottomSheetApplyButtonSpace;
				break;
			case SETTINGS_CHANGE_PASSWORD:
				if(settingsChangePasswordSpace==-1){
					settingsChangePasswordSpace = context.getResources().getInteger(R.integer.letter_spacing_settings_change_password);
				}
				result = settingsChangePasswordSpace;
				break;
			case CREDIT_CARD_OPTION:
				if(creditCardOptionSpace==-1){
					creditCardOptionSpace = context.getResources().getInteger(R.integer.letter_spacing_buttons);
				}
				result = creditCardOptionSpace;
				break;
			case ADD_ITEM_SUCCESS_CONTINUE_ORDERING:
				if(addItemSuccessBottomSheetContinueOrderingSpace==-1){
					addItemSuccessBottomSheetContinueOrderingSpace = context.getResources().getInteger(R.integer.letter_spacing_buttons);
				}
				result = addItemSuccessBottomSheetContinueOrderingSpace;
				break;
			// Tab buttons use letter_spacing_tab_buttons even though their font can fall back to
			// the button path.
			case TAB_BUTTON:
				if(tabButtonSpace==-1){
					tabButtonSpace = context.getResources().getInteger(R.integer.letter_spacing_tab_buttons);
				}
				result = tabButtonSpace;
				break;
			case LINKS:
				if(linksSpace == -1){
					linksSpace = context.getResources().getInteger(R.integer.letter_spacing_links);
				}
				result = linksSpace;
				break;
			// Price spacing stays on letter_spacing_price even when the PRICE font fell back to
			// the title path.
			case PRICE:
				if(priceSpace == -1){
					priceSpace = context.getResources().getInteger(R.integer.letter_spacing_price);
				}
				result = priceSpace;
				break;
			case SPECIAL_INSTRUCTIONS_TITLE:
				if(specialInstructionsSpace == -1){
					specialInstructionsSpace = context.getResources().getInteger(R.integer.letter_spacing_special_instructions_title);
				}
				result = specialInstructionsSpace;
				break;
			case SECTION_HEADING_TITLE:
				if(sectionHeadingTitleSpace == -1){
					sectionHeadingTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_section_heading_title);
				}
				result = sectionHeadingTitleSpace;
				break;
			// Top-menu text borrows the section-heading-title spacing, matching how its font
			// borrows the title path.
			case TITLE_TOP_MENU:
				if(topMenuFontStyleSpace == -1){
					topMenuFontStyleSpace = context.getResources().getInteger(R.integer.letter_spacing_section_heading_title);
				}
				result = topMenuFontStyleSpace;
				break;
			// Section bodies have their own letter_spacing_section_heading_body, not the
			// short-description spacing their font may fall back to.
			case SECTION_HEADING_BODY:
				if(sectionHeadingBodySpace == -1){
					sectionHeadingBodySpace = context.getResources().getInteger(R.integer.letter_spacing_section_heading_body);
				}
				result = sectionHeadingBodySpace;
				break;
			case ORDER_ITEM_OPTIONS_HEADER:
				if(orderItemOptionsHeaderSpace == -1){
					orderItemOptionsHeaderSpace = context.getResources().getInteger(R.integer.letter_spacing_order_item_options_header);
				}
				result = orderItemOptionsHeaderSpace;
				break;

			case ORDER_SCREEN_ORDER_OPTIONS_TITLE:
				if(orderScreenOrderOptionTitleSpace == -1){
					orderScreenOrderOptionTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_order_screen_order_options_title);
				}
				result = orderScreenOrderOptionTitleSpace;
				break;

			case MORE_CUSTOMIZATION_TEXT:
				if(moreCustomizationTextSpace == -1){
					moreCustomizationTextSpace = context.getResources().getInteger(R.integer.letter_spacing_more_customization_text);
				}
				result = moreCustomizationTextSpace;
				break;

			// Past-order headers read letter_spacing_past_orders_header even when their font comes
			// from getLabelsFontStyle.
			case PAST_ORDER_HEADER:
				if(pastOrderHeaderSpace == -1){
					pastOrderHeaderSpace = context.getResources().getInteger(R.integer.letter_spacing_past_orders_header);
				}
				result = pastOrderHeaderSpace;
				break;
			case CHECKOUT_LAYOUT:	
				if(checkoutLayoutSpace == -1){
					checkoutLayoutSpace = context.getResources().getInteger(R.integer.letter_spacing_checkout_layout);
				}
				result = checkoutLayoutSpace;
				break;	
			case LABELS_ITALIC:	
				if(italicLabelSpace == -1){
					italicLabelSpace = context.getResources().getInteger(R.integer.letter_spacing_labels_italic);
				}
				result = italicLabelSpace;
				break;	
			// Loyalty card titles are spaced with the general letter_spacing_title resource.
			case LOYALTY_CARD_ID_TITLE:
				if(loyaltyCardTitleSpace == -1){
					loyaltyCardTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
				}
				result = loyaltyCardTitleSpace;
				break;

			case TITLE_ALTERNATE:
				if(titleAlternateSpace == -1){
					titleAlternateSpace = context.getResources().getInteger(R.integer.letter_spacing_title_alternate);
				}
				result = titleAlternateSpace;
				break;
			case OFFER_DETAILS_ACTIONS:
				if(offerDetailsActionSpace == -1){
					offerDetailsActionSpace = context.getResources().getInteger(R.integer.letter_spacing_offer_detais_actions);
				}
				result = offerDetailsActionSpace;
				break;
			// Reads the same letter_spacing_offer_detais_actions resource as OFFER_DETAILS_ACTIONS
			// but stores it in shareMsgDetailActionSpace.
			case SHARE_MSG_DETAILS_ACTIONS:
				if(shareMsgDetailActionSpace == -1){
					shareMsgDetailActionSpace = context.getResources().getInteger(R.integer.letter_spacing_offer_detais_actions);
				}
				result = shareMsgDetailActionSpace;
				break;
			case RECOMMENDATION_ITEM_TITLE:
				if(recommendationScreenItemTitleSpace == -1){
					recommendationScreenItemTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_recommendation_screen_item_title);
				}
				result = recommendationScreenItemTitleSpace;
				break;
			case BOBA_TIME_LOYALTY_DESCRIPTION:
				if(bobaTimeLoyaltyScreenDescriptionSpace == -1){
					bobaTimeLoyaltyScreenDescriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_boba_time_loyalty_description);
				}
				result = bobaTimeLoyaltyScreenDescriptionSpace;
				break;
			case PUNCH_SCREEN_BOTTOM_SHEET_VIEW_DETAILS_TITLES:
				if(punchScreenBottomSheetViewDetailsTitlesSpace == -1){
					punchScreenBottomSheetViewDetailsTitlesSpace = context.getResources().getInteger(R.integer.letter_spacing_punch_screen_view_details_titles);
				}
				result = punchScreenBottomSheetViewDetailsTitlesSpace;
				break;
			case APPLY_OFFERS_NO_THANKS:
				if(applyOffersNoThanksSpace == -1){
					applyOffersNoThanksSpace = context.getResources().getInteger(R.integer.letter_spacing_apply_offers_no_thanks);
				}
				result = applyOffersNoThanksSpace;
				break;
			// Group-item, store, apply-offers, order-confirmation, cart-summary and
			// pickup-location titles all read letter_spacing_title, as do TITLE,
			// LOYALTY_CARD_ID_TITLE and POINT_CARD_TITLES.
			case GROUP_ITEM_TITLE:
				if(groupItemTitleSpace == -1){
					groupItemTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
				}
				result = groupItemTitleSpace;
				break;
			case TIME_PICKER_CELL_ITEM:
				if(timePickerCellItemSpace == -1){
					timePickerCellItemSpace = context.getResources().getInteger(R.integer.letter_spacing_time_picker_cell_item);
				}
				result = timePickerCellItemSpace;
				break;
			case APPLICABLE_OFFERS_TITLE_TEXT:
				if(applicableOffersTitleTextSpace == -1){
					applicableOffersTitleTextSpace = context.getResources().getInteger(R.integer.letter_spacing_applicable_offers_title);
				}
				result = applicableOffersTitleTextSpace;
				break;
			case STORE_TITLE:
				if(storeTitleSpace == -1){
					storeTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
				}
				result = storeTitleSpace;
				break;
			case APPLY_OFFERS_TITLE:
				if(applyOffersTitleSpace == -1){
					applyOffersTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
				}
				result = applyOffersTitleSpace;
				break;
			case ORDER_CONFIRMATION_DETAILS:
				if(orderConfirmationDetailsSpace == -1){
					orderConfirmationDetailsSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
				}
				result = orderConfirmationDetailsSpace;
				break;
			case ORDER_CART_ORDER_SUMMARY:
				if(orderCartOrderSummarySpace == -1){
					orderCartOrderSummarySpace = context.getResources().getInteger(R.integer.letter_spacing_title);
				}
				result = orderCartOrderSummarySpace;
				break;
			case ORDER_SCREEN_PICKUP_LOCATION:
				if(orderScreenPickupLocationSpace == -1){
					orderScreenPickupLocationSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
				}
				result = orderScreenPickupLocationSpace;
				break;
			case HOME_SCREEN_SALUTATION:
				if(homeScreenSalutationSpace == -1){
					homeScreenSalutationSpace = context.getResources().getInteger(R.integer.letter_spacing_home_screen_salutation);
				}
				result = homeScreenSalutationSpace;
				break;
			case HOME_SCREEN_PERSONALIZED_GREETING:
				if(homeScreenPersonalizedMessageGreetingSpace == -1){
					homeScreenPersonalizedMessageGreetingSpace = context.getResources().getInteger(R.integer.letter_spacing_home_screen_personalized_message_greeting);
				}
				result = homeScreenPersonalizedMessageGreetingSpace;
				break;
			case HOME_SCREEN_PERSONALIZED_MESSAGE_USER_NAME:
				if(homeScreenPersonalizedMessageUserNameSpace == -1){
					homeScreenPersonalizedMessageUserNameSpace = context.getResources().getInteger(R.integer.letter_spacing_home_screen_personalized_message_user_name);
				}
				result = homeScreenPersonalizedMessageUserNameSpace;
				break;
			// SHORT_DESCRIPTION and the three short-description roles below share
			// letter_spacing_short_description; ORDER_CONFIRMATION_DETAILS_TITLE, placed among
			// them, has its own resource.
			case SHORT_DESCRIPTION:
				if(shortDescriptionSpace == -1){
					shortDescriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_short_description);
				}
				result =  shortDescriptionSpace;
				break;
			case ORDER_CONFIRMATION_DETAILS_TITLE:
				if(orderConfirmationDetailsTitleSpace == -1){
					orderConfirmationDetailsTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_order_confirmation_details_title);
				}
				result =  orderConfirmationDetailsTitleSpace;
				break;
			case GROUP_ITEM_SHORT_DESCRIPTION:
				if(groupItemShortDiscriptionSpace == -1){
					groupItemShortDiscriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_short_description);
				}
				result =  groupItemShortDiscriptionSpace;
				break;
			case STORE_CELL_SHORT_DESCRIPTION:
				if(storeCellShortDiscriptionSpace == -1){
					storeCellShortDiscriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_short_description);
				}
				result =  storeCellShortDiscriptionSpace;
				break;
			case MESSAGE_SHORT_DESCRIPTION:
				if(messageShortDescriptionTextSpace == -1){
					messageShortDescriptionTextSpace = context.getResources().getInteger(R.integer.letter_spacing_short_description);
				}
				result =  messageShortDescriptionTextSpace;
				break;
			case LONG_DESCRIPTION:
				if(longDescriptionSpace == -1){
					longDescriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_long_description);
				}
				result =  longDescriptionSpace;
				break;
			case REDEEM_OFFER_BUTTON:
				if(redeemOfferButtonSpace == -1){
					redeemOfferButtonSpace = context.getResources().getInteger(R.integer.letter_spacing_redeem_offer_button);
				}
				result =  redeemOfferButtonSpace;
				break;
			case NAVIGATION_DRAWER_AUTH_BUTTON:
				if(drawerMenuAuthButtonSpace == -1){
					drawerMenuAuthButtonSpace = context.getResources().getInteger(R.integer.letter_spacing_navigation_drawer_auth_button);
				}
				result =  drawerMenuAuthButtonSpace;
				break;
			// TITLE reads letter_spacing_title, the resource many title-like roles above also use.
			case TITLE:
				if(titleSpace == -1){
					titleSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
				}
				result =  titleSpace;
				break;
			case NAVIGATION_DRAWER:
				if(navigationDrawerSpace == -1){
					navigationDrawerSpace = context.getResources().getInteger(R.integer.letter_spacing_navigation_drawer);
				}
				result =  navigationDrawerSpace;
				break;
			// The drawer header has its own resource, separate from NAVIGATION_DRAWER's, matching
			// the different font defaults the two get in getTypeface.
			case NAVIGATION_DRAWER_HEADER: 
				if(navigationDrawerHeaderSpace == -1){
					navigationDrawerHeaderSpace = context.getResources().getInteger(R.integer.letter_spacing_navigation_drawer_header);
				}
				result = navigationDrawerHeaderSpace;
				break;
			// Bottom-tab spacing has its own resource, although its font can fall back to the
			// labels path.
			case BOTTOM_TAB_MENU:
				if(bottomTabMenuSpace == -1){
					bottomTabMenuSpace = context.getResources().getInteger(R.integer.letter_spacing_bottom_tab_menu);
				}
				result =  bottomTabMenuSpace;
				break;
			case LABELS:
				if(labelSpace == -1){
					labelSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
				}
				result =  labelSpace;
				break;
			case BOTTOM_SHEET_SHARE_TEXT_TITLE:
				if(bottomSheetShareTextTitleSpace == -1){
					bottomSheetShareTextTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_share_title);
				}
				result =  bottomSheetShareTextTitleSpace;
				break;
			// Action-bar spacing is read once from letter_spacing_action_bar.
			case ACTION_BAR:
				if(actionBarSpace == -1){
					actionBarSpace = context.getResources().getInteger(R.integer.letter_spacing_action_bar);
				}
				result = actionBarSpace;
				break;
			case POINT_CARD_TITLES:
				if(pointCardTitlesSpace == -1){
					pointCardTitlesSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
				}
				result = pointCardTitlesSpace;
				break;
			// Stored in customButtonTitlesSpace; CUSTOM_BUTTON_BODY has no case and so does not
			// share this value.
			case CUSTOM_BUTTON:
				if(customButtonTitlesSpace == -1){
					customButtonTitlesSpace = context.getResources().getInteger(R.integer.letter_spacing_custom_button);
				}
				result = customButtonTitlesSpace;
				break;
			case GIFT_CARD_LABEL:
				if(giftCardLabelTitlesSpace == -1){
					giftCardLabelTitlesSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
				}
				result = giftCardLabelTitlesSpace;
				break;
			case GIFT_CARD_EDIT:
				if(giftCardEditTitlesSpace == -1){
					giftCardEditTitlesSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
				}
				result = giftCardEditTitlesSpace;
				break;
		}
		// Catches both no matching case and a stored -1. Example: ADD_ITEM_SUCCESS_TITLE has no
		// case → result stays -1 → letter_spacing_normal is read; this value is not stored, so it
		// is read again on every such call.
		if(result == -1){
			result = context.getResources().getInteger(R.integer.letter_spacing_normal);
		}
		// Always a value read from an integer resource, converted to float; no case returns -1 to
		// the caller unless letter_spacing_normal itself holds -1.
		return result;
	}
}
