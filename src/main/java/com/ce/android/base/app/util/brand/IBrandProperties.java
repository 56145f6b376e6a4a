/*
 * Declares the contract through which an app reads brand-specific settings: feature switches,
 * font-style names, layout and casing choices, service keys, URLs and enum-valued modes. Each
 * setting is a getter, and only a few take an argument. The nested enums are the closed value sets
 * that several getters return, so adding a constant widens what every switch over that enum must
 * handle. The interface holds no state and sets no call order. Every method is abstract, so an
 * implementing class must supply all of them, deprecated ones included; where getters overlap, the
 * interface itself does not reconcile their answers.
 */
package com.ce.android.base.app.util.brand;

import android.location.Location;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.GooglePay;
import com.ce.android.base.app.util.IntercomManager;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * This interface contains methods regards brand specific properties
 *
 */

public interface IBrandProperties {

    /**
     * Enums nested in an interface are implicitly public and static, so each one is reachable from
     * any package as IBrandProperties.Name; this one is the type returned by
     * getSignUpSignInUiType.
     */
    public enum SignUpSignInUiType {
        DEFAULT,
        LEGACY
    }

    /**
     * This enum repeats the DEFAULT and LEGACY constant names of SignUpSignInUiType, but it is a
     * separate type, so its values cannot be passed where the other enum is expected;
     * getOrderConfirmationViewType returns it.
     */
    public enum OrderConfirmationViewType {
        DEFAULT,
        LEGACY
    }

    /**
     * Unlike AppTextViewDisplayType, this enum has no NONE constant, so an implementation of
     * getOrderConfirmationSubtitleTextType that returns a constant must pick one of the three
     * casings.
     */
    public enum OrderConfirmationSubtitleTextType {
        UPPER_CASE,
        LOWER_CASE,
        CAMEL_CASE
    }

    /**
     * This is the layout choice returned by getGiftCardButtonType; the separate gift card booleans
     * further down, such as the horizontal-button and casing flags, are not bound to it by this
     * interface.
     */
    public enum GiftCardButtonType {
        DEFAULT,
        BOTTOM,
        SIDE
    }

    /**
     * This is the return type of getTransitionAnimType; the getter's name does not match the
     * enum's name, so search for both when tracing its use.
     */
    public enum ScreenTransitionAnimType {
        DEFAULT,
        LEFT_TO_RIGHT
    }

    /**
     * Although this enum has no public modifier, as an interface member it is still public and
     * static. The group, catalog and item view getters all return it, so each level can be set to
     * GRID or LIST on its own. Option groups use OptionsGroupsViewType instead.
     */
    enum ViewType {
        GRID,
        LIST
    }

    /**
     * getPaymentMethod returns a single value of this enum, so one implementation names one
     * processor at a time; NO_PAYMENT lets the no-payment case be expressed as an ordinary
     * constant that a switch can cover.
     */
    public enum PaymentMethod {
        BRAINTREE,
        HEARTLAND,
        MONERIS,
        VANTIV,
        SPREEDLY,
        SQUARE,
        NO_PAYMENT
    }

    /**
     * This enum is returned by getMemberCardMode and is independent of LoyaltyMode; the interface
     * places no restriction on which member card mode goes with which loyalty mode.
     */
    public enum  MemberCardMode {
        LOYALTY_MODE_CARD_ID,
        LOYALTY_MODE_CARD_ID_WITHOUT_EDIT,
        LOYALTY_MODE_CARD_ID_POINTS
    }

    /**
     * This is the return type of getLoyaltyMode. If any code relies on ordinal() or values()
     * order, reordering these constants changes what it sees.
     */
    public enum LoyaltyMode {
        LOYALTY_MODE_PUNCH,
        LOYALTY_MODE_POINT,
        YOUR_IMPACT,
        RAIN_FOREST,
        CUSTOM_LOYALTY_PUNCH,
        CUSTOM_LOYALTY_PUNCH_BOBA_TIMES
    }

    /**
     * This enum is distinct from OrdersBaseFragment.OrderType, which getDefaultOrderMethod
     * returns, so converting between the two is left to callers.
     */
    public enum OrderMethod {
        PICKUP,
        DELIVERY
    }

    /**
     * This is the return type of getLoginFlow; like the other enums here, it has no fields or
     * methods beyond those the language supplies.
     */
    public enum LoginFlow {
        DEFAULT,
        HOME_SCREEN_FIRST
    }

    /**
     * Values of this enum are the elements of getBottomTabItemTypes. Because the result is a List,
     * the order of the tabs and any repeated entries are left entirely to the implementation.
     */
    public enum BottomTabItemType {
        LOYALTY,
        ORDER,
        INBOX,
        MORE,
        ABOUT_US,
        GIFT_CARD,
        PAST_ORDERS,
        FEEDBACK,
        BROWSE_MENU,
        LOYALTY_CARD,
        CATERING,
        ENTER_CODE,
        LOCATIONS,
        CUSTOM_URL
    }

    /**
     * This is the return type of getProgressIconType. DEFAULT_CIRCLE is one of the three
     * constants, so a non-GIF choice is available without a separate flag.
     */
    public enum ProgressIconType {
        APP_GIF,
        BRAND_GIF,
        DEFAULT_CIRCLE
    }

    /**
     * These constants are the keys passed to getIntentAction, which returns a String for each one;
     * adding a constant means every implementation must answer for the new key as well.
     */
    public enum IntentAction {
        ACTION_OPEN_ORDERS_TAB,
        ACTION_OPEN_CATEGORY_LIST
    }

    /**
     * This type is returned by getAddItemSuccessPopupType. That getter sits beside the boolean
     * isAddItemSuccessPopupRequired, and the interface does not make the type depend on the flag.
     */
    public enum AddItemSuccessPopupType {
        IMAGE_SLIDER,
        GIF_ANIM
    }

    public enum OptionsGroupsViewType {
        TILE_VIEW,
        LIST_VIEW
    }

    /**
     * NONE lets getAppTextViewDisplayType state that no casing is forced, which the subtitle and
     * progress-title casing enums cannot express.
     */
    public enum AppTextViewDisplayType {
        NONE,
        UPPER_CASE,
        LOWER_CASE,
        CAMEL_CASE
    }

    /**
     * getProgressTitleTextType returns this casing, while useCustomProgressTitleText and
     * isShowProgressTitle are separate booleans that the interface does not tie to it.
     */
    public enum ProgressTitleTextType {
        UPPER_CASE,
        LOWER_CASE,
        FIRST_LETTER_UPPER_CASE
    }

    public enum PlaceClientType {
        GOOGLE_GEO_CODE,
        MAP_BOX,
        OTHER
    }

    /**
     * This getter returns the fragment-nested OrderType, whereas getOrderMethod returns this
     * interface's OrderMethod, and isDefaultPickup is a third, boolean answer; the interface does
     * not require the three to agree.
     */
    OrdersBaseFragment.OrderType getDefaultOrderMethod();

    int getDefaultPunchesPointCount();

    LoyaltyMode getLoyaltyMode();

    boolean isDefaultPickup();

    boolean isHideBeersCatalogInOrderingFlow();

    GooglePay getGooglePayEnvironment();

    boolean hideOtherGiftCardButtonFromPaymentSelection();

    boolean hideBrowseMenu();

    CustomActionBarResource getCustomActionBarResource();

    /**
     * The group, option-group, catalog and item getters are read independently, so a brand can mix
     * grid and list layouts across levels.
     */
    ViewType getGroupViewType();

    OptionsGroupsViewType getOptionGroupViewType();

    ViewType getCatalogViewType();

    ViewType getItemViewType();

    /**
     * getNumberOfColumns, getCustomColumnsNo and isCustomNoColumnsEnabled are separate values. The
     * interface states no range for either int and no rule for which one applies.
     */
    int getNumberOfColumns();

    int getCustomColumnsNo();

    boolean isBottomTabMenuEnabled();

    /**
     * This is the only loyalty image getter here that takes an argument, so an implementation can
     * return a different int for each product id it receives.
     */
    int getLoyaltyPunchImage(int product_id);

    boolean isCustomizedOrderItemHeaderViewCustomFontStylesEnabled();

    OrderMethod getOrderMethod();

    boolean isOfferRequiredForOrdering();

    /**
     * This is a keyed lookup: the caller passes an IntentAction constant and receives a String.
     * What happens for a key an implementation does not handle is left to that implementation.
     */
    String getIntentAction(IntentAction action);

    String getCustomPointsDescriptionFont();

    boolean isMultiLanguagesSupport();

    /**
     * The language codes come back as an array beside the booleans isMultiLanguagesSupport and
     * isEnglishOnlyApp, and the interface does not forbid contradictory combinations of these
     * answers.
     */
    String[] getLanguageCode();

    boolean isDrawerProfileEnabled();

    @Deprecated
    boolean isGuestCheckoutAllowed();

    String getMoreCustomizationTextFontStyle();

    String getPriceTextFontStyle();

    String getShortDescriptionTextFontStyle();

    String getLongDescriptionTextFontStyle();

    String getCustomDialogDescriptionFont();

    boolean isCustomDialogDescriptionFontEnabled();

    String getButtonTextFontStyle();

    boolean isOrderConfirmationCustomTextEnabled();

    String getTitleTextFontStyle();

    String getTabButtonTextFontStyle();

    String getItemDetailSpecialInfoAttributeKey();

    /**
     * Read this together with the PaymentMethod enum: the result is one constant, not a set of
     * methods.
     */
    PaymentMethod getPaymentMethod();

    String getCustomCheckoutLayoutFontStyle();

    SignUpSignInUiType getSignUpSignInUiType();

    @Deprecated
    List<String> getGiftCardValues();

    String getGiftCardUrl();

    boolean isGiftCardTitleUpperCaseEnabled();

    GiftCardButtonType getGiftCardButtonType();

    int getLocationStoreCountPerPage();

    boolean isBeaconEnabled();

    int getHomeScreenIntercomChatBubleHieght();

    boolean isCustomPointsCardEnabled();

    MemberCardMode getMemberCardMode();

    boolean isPointsDescriptionTextDisabled();

    boolean isSendGiftCardButtonEnable();

    int getLoyaltyPunchConstant();

    boolean isProductCatalogTitleVisible();

    OrderConfirmationViewType getOrderConfirmationViewType();

    boolean isCustomHomeScreenPastOrderImageButtonLayoutEnabled();

    boolean isCustomHomeScreenImageButtonLayoutEnabled();

    boolean showOtherGiftCardsOnPaymentDialogs();

    boolean isCustomizedOrderSelectableItemCountEnabled();

    boolean isLoyaltyRemovedFromBottomTabMenu();

    String getOrderReadyTimeLabelFont();

    boolean isHelpEnable();

    boolean isLoyaltyRemoved();

    boolean isAllowShareOfferOnSocialMedia();

    boolean isAppSupportGradient();

    String getLabelsFontStyle();

    String getLabelsItalicFontStyle();

    String getLabelsFontStyleOfBottomTabMenu();

    String getLinksTextFontStyle();

    /**
     * The result is a List of BottomTabItemType, so its size and order are entirely up to the
     * implementation, and the interface sets no limit on the number of tabs.
     */
    List<BottomTabItemType> getBottomTabItemTypes();

    boolean isLoyaltyIDCardButtonOnHome();

    boolean isHomeScreenViewLocationLinkEnabled();

    boolean isLoyaltyHorizontalImageButtonEnabledOnHomeScreen();

    boolean isCustomNoColumnsEnabled();

    boolean isLoyaltyIDCardButtonOnBottomTab();

    boolean isOrderNowHorizontalButtonLayoutEnabled();

    boolean showImHerewithVirticalButtons();

    boolean isCateringInTabMenu();

    String getPastOrdersHeaderItemsFontStyle();

    String getBottomTabCustomUrl();

    boolean isCallStoreVisible();

    int getDeliveryTipPercentageOption();

    int getPickupTipPercentageOption();

    String getCreditCardOptionFontStyle();

    String getYouTubeAPIKey();

    boolean isOrderButtonEnabledOnHome();

    boolean isOrderCateringButtonEnableOnHOme();

    List<VideoChapter> getVideoChapters();

    String getGiftCardLabelFont();

    boolean isGiftCardHorizontalButtonEnabled();

    boolean isGiftCardButtonEnabledInHomeScreenHroizontalButtonGroup();

    int getCustomLoyaltyPunchImage();

    int getCustomeLoyaltyPunchFilledImage();

    boolean isCustomLoyaltyCardCloseButtonEnabled();

    int getLoyaltyQRCodeBackgroundColor();

    boolean isCustomUrlForCateringOnBottomTabEnabled();

    boolean isCustomUrlForCateringOnMenuDrawerEnabled();

    String getGcmSenderID();

    String getShareMsgDetailActionsFontStyle();

    boolean isTipDescriptionTitleHidden();

    boolean isCateringLocationsCheckBoxDisabled();

    boolean enableNewInboxCount();

    /**
     * The upper-case and lower-case tax flags are independent booleans, so an implementation can
     * return true for both, and precedence is then decided wherever they are read.
     */
    boolean isTaxUpperCaseEnabled();

    boolean isTaxLowerCaseEnabled();

    boolean isCustomLoyaltyImageViewEnabled();

    boolean isMenuDrawerPrivateEventPositionMannuallyEnableRequired();

    String getDefaultCurrencyCode();

    boolean isOrderReadyDateFormat();

    boolean isGroupAndItemTitleAllCaps();

    /**
     * The explicit public modifier on this and the next two members is redundant in an interface.
     * The return type is ZXing's BarcodeFormat enum, so the loyalty id display format is named in
     * that library's terms.
     */
    public BarcodeFormat getLoyaltyIdDisplayFormat();

    public boolean isZipCodeAuthEnabledOnPayment();

    public boolean isAllergiesEnabled();

    boolean isLoyaltyCardUserNameUpperCase();

    String getCustomButtonFont();

    String getCustomButtonBodyFont();

    /**
     * This returns a raw Class, so the compiler does not constrain which class an implementation
     * supplies, and callers get no generic type for what they start or instantiate.
     */
    Class getProductActionActivityClass();

    boolean isOrderingOnlyForEmployees();

    boolean isSaveDeliveryAddressesEnabled();

    String getBlogURL();

    String getPlacesApiKey();

    boolean isLocationTitleUppercase();

    String getSendGiftCardUrl();

    boolean isShowViewOrderHeaderNotification();

    boolean isUserInfoExtendedAttributesEnabled();

    boolean isPhoneNumberRequired();

    boolean isDrawerProfileClickable();

    boolean isTimeBasedStoreFilteringEnabled();

    boolean isGetCateringTextFromConfigEnabled();

    AppTextViewDisplayType getAppTextViewDisplayType();

    boolean isFirstNameRequired();

    boolean isLastNameRequired();

    boolean isMessagesTitleUpperCase();

    boolean isEmailRequired();

    boolean useCustomProgressTitleText();

    boolean isEnglishOnlyApp();

    boolean isScrollableLoyaltyCustomPunchesView();

    String getOrderScreenDetailTitleFontStyle();

    String getOrderScreenPickupLocationFontStyle();

    String getOrderScreenVehicleDetailsFontStyle();

    String getOrderScreenOptionFontStyle();

    String getOrderScreenOrderOptionTitleFontStyle();

    boolean isOrderDetailsContainerTimeAmPmUpperCaseEnable();

    String getMessageShortDescriptionTextFontStyle();

    String getMessageRecivedTimeTextFontStyle();

    boolean isTitleFontUsedForCheckOutPriceFont();

    ProgressTitleTextType getProgressTitleTextType();

    int getNavDrawerGiftCardItemPosition();

    /**
     * Unlike most getters, this one is keyed by a platform String, and the interface does not
     * restrict which strings callers pass.
     */
    String getSegmentAnalyticsKey(String platform);

    boolean isDrawerProfileNameUpperCase();

    /**
     * The return type is the IntercomManager.IntercomData nested type, so the chat configuration
     * arrives as a single object rather than as separate getters.
     */
    IntercomManager.IntercomData getIntercomChatData();

    boolean isIncludeFontPaddingEnabled();

    boolean isFirstNameLastNameEditable();

    String getOrderFlowBottomSheetApplyButtonFontStyle();

    boolean isCustomDrawerEnabled();

    boolean isLiningNumbersEnabled();

    boolean isEnableDetailViewBlurBackground();

    String getLoyaltyCardTitleFont();

    String getPointsNumberFont();

    String getPointCardTitlesFont();

    String getPunchScreenDetailsDescriptionFontStyle();

    boolean isCateringEnabledOnBottomTabAndMenuDrawer();

    int getCateringPositionInDrawerMenu();

    boolean isShowLoyaltyID();

    boolean isShowPickupLocationInOrderConfirmation();

    boolean isPostalCodeVisible();

    boolean isPostalCodeMandatory();

    /**
     * The camel-case and upper-case gift card button flags are independent booleans, and the
     * interface does not prevent both from being true.
     */
    boolean isGiftCardButtonCamelCaseEnabled();

    boolean isGiftCardButtonUpperCaseEnabled();

    String getFoursquareClientId();

    String getFoursquareClientSecret();

    String getLoyaltyBottomSheetFontStyle();

    boolean isLetterSpacingEnabledOnTextViews();

    List<DrawerMenuItem> getDrawerMenuItems();

    String getNavigationDrawerFontStyle();

    String getNavigationDrawerHeaderFontStyle();

    String getLoyaltyScreenViewDetailsFontsStyle();

    boolean isLoyaltyDescriptionHidden();

    String getHomeScreenSalutationFontStyle();

    String getCateringUrl();

    boolean isGiftCardScreenHeaderInTitleFont();

    boolean isGiftCardTitleLowerCaseEnabled();

    boolean isLimitShortDescriptionTextSize();

    String getCreditCardTitleFontStyle();

    String getCreditCardDeleteBottomSheetHeaderFontStyle();

    boolean isRecommendationItemNameUpperCaseEnabled();

    String getSectionHeadingTitleTextFontStyle();

    String getSectionHeadingBodyTextFontStyle();

    String getRedeemOfferButtonFontStyle();

    String getOfferDisscountFontStyle();

    String getOptionCustomizeButtonTextFontStyle();

    String getSettingsPageToggleButtonsFontStyle();

    String getSettingsPaymentMethodTitleFontStyle();

    String getSettingsChangePasswordFontStyle();

    String getGroupItemTitleFontStyle();

    String getGroupItemShortDiscriptionFontsStyle();

    String getOfferBannerFontStyle();

    String getStoreTitleFontStyle();

    String getStoreCellShortDiscriptionFontsStyle();

    String getDrawerMenuAuthButtonFontStyle();

    String getOrderCartOrderSummaryFontStyle();

    String getBobaTimeLoyaltyScreenDescriptionFontStyle();

    boolean isFlyPieUIEnabled();

    String getOrderConfirmationDetailsFontStyle();

    String getSettingsScreenAddressesDeleteBtnFontStyle();

    String getSettingsScreenAddressesTitleFontStyle();

    String getSettingsScreenAddressesDetailsFontStyle();

    String getEditTextFontStyle();

    String getSpecialInstructionsTitleFontStyle();

    String getSpecialInfoEditTextFontStyle();

    boolean isUpperCaseTitlesEnabled();

    String getTopMenuFontStyle();

    String getHomeScreenPersonalizedMessageGreetingTextFontStyle();

    String getHomeScreenPersonalizedMessageUserNameTextFontStyle();

    String getRecommendationScreenItemTitleFontStyle();

    boolean isCustomWebViewEnabled();

    String getCustomWebUrl();

    boolean isCamelCaseInActionBarTextEnabled();

    String getFeedbackUrl();

    String getTabNavigationFontStyle();

    String getTwitterConsumerKey();

    String getTwitterConsumerSecret();

    String getOrderConfirmationDetailsTitleFontsStyle();

    String getPunchScreenBottomSheetViewDetailsTitlesFontStyle();

    String getUntappdClientId();

    String getUntappdRedirectUrl();

    String getBrandUrl();

    String getPrivateEventUrl();

    String getReservationUrl();

    boolean isMenuDrawerReservationPositionMannuallyEnableRequired();

    OrderConfirmationSubtitleTextType getOrderConfirmationSubtitleTextType();

    boolean deleteOfferAfterRedeem();

    boolean isChargesTextHidden();

    String getPDFFilePath();

    /**
     * The prod, stage, QA and dev base URLs are separate getters, and nothing in the interface
     * chooses among them.
     */
    String getBaseUrlProd();

    String getBaseUrlStage();

    boolean isStoreNameShowInHistory();

    boolean isOrderIdShowInHistory();

    /**
     * This returns an android.location.Location object rather than separate coordinates, so
     * callers receive whatever fields the implementation sets on it.
     */
    Location getDefaultLocation();

    boolean isForceLoadHomeScreen();

    boolean isNoOrderingStoresMessageEnabled();

    boolean isHomeScreenMessageSliderAndSalutationEnabled();

    int getAppReviewPromptMonths();

    ScreenTransitionAnimType getTransitionAnimType();

    ProgressIconType getProgressIconType();

    String getBaseUrlQa();

    /**
     * The client id has dev and prod variants, but getClientSecret has a single variant with no
     * environment in its name.
     */
    String getClientIdDev();

    String getClientIdProd();

    String getClientSecret();

    @Deprecated
    boolean isItemQuantityNumberPickerShow();

    boolean isHockeyAppCrashReportEnabled();

    String getPlaceMapBoxToken();

    /**
     * Despite the day-like name, this returns a String, so callers must parse it themselves before
     * using it as a number.
     */
    String loyaltyInfoPopupRequiredDay();

    String getBaseUrlDev();

    boolean isSelectBirthMonthEnabled();

    boolean isTabMenuCateringTextUpperCaseEnabled();

    boolean isMenuItemNameShowInCustomizeDialog();

    boolean isNoMessagesPopUpEnabled();

    String getPDFMenuUrl();

    boolean showAdditionalNoteInSpecialInstructions();

    boolean productHasCatalogGroups();

    boolean shouldApplicationGenerateAvailableTimeSlots();

    boolean shouldHideCallButton();

    boolean isTabBarPastOrderButtonEnabled();

    boolean isPastOrdersButtonUpperCaseEnabled();

    boolean isBrowseButtonEnabledOnHome();

    String getCustomUrl();

    boolean isPastOrdersButtonCamelCaseEnabled();

    boolean isExtraSpaceRemovedFromSubItems();

    boolean isCustomHomeScreenSalutaionMessageEnable();

    boolean isHomeScreenPersonalizedMessageEnabled();

    boolean isPastOrdersRemovedFromMoreMenu();

    boolean isLoyaltyCardOnlyRemovedFromMoreMenu();

    boolean isEnterCodeOnlyRemovedFromMoreMenu();

    boolean isHomeScreenOrderButtonPointToLocationListEnabled();

    boolean isHomeScreenLoyaltyButtonEnable();

    boolean isTableNumberRequired();

    boolean isBarCodeEditable();

    boolean isShowProgressTitle();

    boolean isSuiteNoRequired();

    boolean isDietaryPreferencesEnabled();

    String getTimePickerCellItemFontStyle();

    boolean isMapFilterEnabled();

    boolean isTipCalculatedWithTax();

    boolean isTabTextUpperCase();

    String getAddItemSuccessBottomSheetContinueOrderingFontStyle();

    String getAddItemSuccessBottomSheetTitleFontStyle();

    String getAddItemSuccessBottomSheetHederFontStyle();

    boolean isBottomSheetButtonUpperCase();

    boolean isSpecialInstructionNoteShow();

    /**
     * These order-details casing flags come in upper/lower pairs for store name, pickup and
     * delivery text, and nothing in this interface makes the two members of a pair exclusive.
     */
    boolean isOrderDetailsContainerStoreNameTextUpperCaseEnabled();

    boolean isOrderDetailsContainerTextUpperCaseEnabled();

    boolean isOrderDetailsContainerTextLowerCaseEnabled();

    boolean isOrderDetailsContainerPickupTimeTextLowerCaseEnabled();

    boolean isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled();

    boolean isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled();

    boolean isOrderDetailsContainerUnderlinedDeliveryTextLowerCaseEnabled();

    boolean isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled();

    boolean isOrderDetailsContainerStoreNameTextLowerCaseEnabled();

    boolean isAddItemSuccessPopupRequired();

    AddItemSuccessPopupType getAddItemSuccessPopupType();

    boolean isAddItemSuccessPopupTitleUpperCase();

    boolean isSMSMessagingTermsOfUseEnabled();

    boolean isLoyaltyPointsHeaderTitlesAllCaps();

    boolean isDateOfBirthEnabled();

    boolean isFacebookEventManagerEnabled();

    @Deprecated
    boolean isOrderLevelInstructionOnPickUp();

    boolean isOrderTabLayoutHidden();

    boolean isSignUpHelpTextAvailable();

    String getBottomSheetShareTextTitleFontStyle();

    String getBottomSheetShareTextMsgFontStyle();

    boolean isEasyOrderingEnabledFromTabMenu();

    boolean isPromoCodeOfferTitleUpperCase();

    @Deprecated
    boolean isDeliveryInstructionsAvailable();

    boolean hasCustomMapMarker();

    String getActionBarFontStyle();

    String getApplicableOffersTitleTextFontStyle();

    String getApplyAvailableOffersTextViewFontsStyle();

    String getApplyOffersNoThanksFontStyle();

    String getApplyOffersTitleFontStyle();

    /**
     * This returns the concrete ArrayList type, unlike the List returned by the other collection
     * getters here.
     */
    ArrayList<Beacon> getBeaconRegions();

    String getConfigurableStoreId();

    String getGiftCardEditFont();

    @Deprecated
    int getItemDetailSpecialInstructionCharacterLimit();

    LoginFlow getLoginFlow();

    String getOfferDetailActionsFontStyle();

    String getOrderItemOptionsHeaderDetailPageFontStyle();

    String getOrderItemOptionsHeaderFontStyle();

    String getOrderItemOptionsTitleFontStyle();

    String getTitleAlternateFont();

    @Deprecated
    boolean hideTipInOrderSummary();

    boolean isASAPMessageRequiredForOrderConfirmation();

    boolean isAllergenNoticeRequiredForItemsScreen();

    boolean isAppSupportsBoldText();

    boolean isApplicationHasMenuOrderCapability();

    boolean isApplicationUseCachedCatalogServices();

    boolean isBottomTabBarEnterCodeEnabled();

    boolean isCheckoutScreenBottomCheckoutButtonCustomTextEnabled();

    boolean isConfigurableStoreAvailable();

    boolean isCustomDeliveryInstructionsEnabled();

    boolean isDOBRequired();

    boolean isEmailSubscribeRequired();

    boolean isEnterCodeHorizontalImageButtonEnabledOnHomeScreen();

    boolean isGenderEnabled();

    boolean isGenderRequired();

    boolean isHomeScreenAnimationEnabled();

    boolean isItemCustomizeOptionsHeadersUpperCase();

    boolean isItemCustomizeOptionsItemsUpperCase();

    boolean isItemDetailDefaultImageShow();

    boolean isItemDetailOptionGroupsCollapsed();

    boolean isLoginRequiredForOrdering();

    boolean isLowerCaseTimePickerEnabled();

    boolean isMapsEnable();

    boolean isMenuBrowsingMapsEnable();

    boolean isMovieDetailsRequired();

    boolean isOrderInfoLabelHidden();

    boolean isOrderNotAllowed();

    @Deprecated
    boolean isOrderNoteAvailable();

    boolean isOrderOptionLabelHidden();

    boolean isOrderReciptOrderNumberCustomTextEnabled();

    boolean isOrderScreenSelectedTimeUpperCaseEnable();

    boolean isOrderSummaryLabelsLowerCaseEnabled();

    boolean isPhoneNumberHiddenOnSignUp();

    boolean isRedeemButtonEnabled();

    boolean isReferralProgramEnabled();

    boolean isScanLoyaltyHorizontalImageButtonEnabledOnHomeScreen();

    boolean isSegmentEventsTrackEnabled();

    boolean isSettingsGenaralOptionalGenderEditTextEnable();

    boolean isSettingsPageSaveButtonUpperCase();

    boolean isShowKilometers();

    boolean isShowLongDescriptionOnBrowseMenu();

    boolean isShowPunchPointsInWord();

    boolean isShowSupportCardTypeWarning();

    @Deprecated
    boolean isShowTimeSlotsForTodayOnlyEnabled();

    boolean isSignUpAccessCodeRequired();

    boolean isSignUpCardRewardsProgramTextEnabled();

    @Deprecated
    boolean isSpecialInstructionsEnabled();

    boolean isStoreNameAllCapsInActionBar();

    boolean loadWebPageInTermsOfUse();

    boolean shouldHighlightSelectedOptions();

    boolean shouldShowDescriptionOnMenuItemsView();

    boolean showPhoneNumberInStoresList();

    boolean showQrButtonHome();

    boolean showShortDescriptionInLocation();

    boolean supportCustomCatalogConfigs();

    /**
     * This limit is an int, so it cannot express a fractional amount, and its name does not follow
     * the get/is prefix pattern used by most getters.
     */
    int viewOrderHeaderNotificationMaxOrderAmount();
}
