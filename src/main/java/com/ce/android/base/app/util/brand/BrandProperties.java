/*
 * Supplies a default answer for each brand-configuration query declared by IBrandProperties, so a
 * concrete brand subclass only overrides what differs. Most methods return a fixed constant. A
 * large group of screen-specific font getters instead delegates to a few base font getters: title,
 * label, edit text, button, short and long description, and section heading. Because those calls
 * are virtual, overriding one base getter in a subclass restyles every screen getter that
 * delegates to it. The class keeps no state beyond one shared language array, needs no call order,
 * and returns null by default for most keys, URLs and optional resources.
 */
package com.ce.android.base.app.util.brand;

import android.location.Location;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.ProductActionActivity;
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
 * Abstract, so it is only used through a brand subclass that inherits these defaults. Since every
 * delegating getter here calls through a virtual method, it picks up the subclass override of the
 * getter it calls, not the default written below.
 */
public abstract class BrandProperties implements IBrandProperties {

    /**
     * One-element array shared by every call to getLanguageCode, which returns the array itself. A
     * caller that wrote into it would change the answer for every later caller, so treat the
     * result as read-only.
     */
    private static final String[] LANGUAGES = {"EN"};

    /**
     * Returns the shared LANGUAGES array, not a copy. This fits isEnglishOnlyApp returning true
     * and isMultiLanguagesSupport returning false, so a subclass adding a language should change
     * all three together.
     */
    @Override
    public String[] getLanguageCode() {
        return LANGUAGES;
    }

    /**
     * The login flow, loyalty mode and member card mode are enum-valued defaults. A brand changes
     * these behaviours by returning another constant of the same enum, not by overriding other
     * methods.
     */
    @Override
    public LoginFlow getLoginFlow(){
        return LoginFlow.DEFAULT;
    }

    @Override
    public LoyaltyMode getLoyaltyMode() {
        return LoyaltyMode.LOYALTY_MODE_POINT;
    }

    @Override
    public MemberCardMode getMemberCardMode() {
        return MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT;
    }

    /**
     * Returns a raw Class object, not an instance, so the compiler does not restrict what a
     * subclass may return here. The default is the shared ProductActionActivity.
     */
    @Override
    public Class getProductActionActivityClass() {
        return ProductActionActivity.class;
    }

    /**
     * From here on, many screen-specific font getters return one of the base font getters instead
     * of a path literal. For example, a subclass that overrides getTitleTextFontStyle also changes
     * this recommendation title, the punch bottom-sheet titles, the home salutation and every
     * other getter that delegates to it.
     */
    @Override
    public String getRecommendationScreenItemTitleFontStyle() {
        return getTitleTextFontStyle();
    }

    /**
     * Label-font delegate. Overriding getLabelsFontStyle moves this together with the offers text,
     * order-screen details, offer banner, message time, share message and loyalty bottom-sheet
     * getters that also call it.
     */
    @Override
    public String getLoyaltyScreenViewDetailsFontsStyle() {
        return getLabelsFontStyle();
    }

    @Override
    public String getApplyAvailableOffersTextViewFontsStyle() {
        return getLabelsFontStyle();
    }

    /**
     * Toggle buttons on the settings page take the edit-text font, not the button font. Overriding
     * getButtonTextFontStyle therefore leaves them unchanged.
     */
    @Override
    public String getSettingsPageToggleButtonsFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getOptionCustomizeButtonTextFontStyle() {
        return getButtonTextFontStyle();
    }

    /**
     * Two-level chain: this getter calls getTitleAlternateFont, which by default calls
     * getTitleTextFontStyle. A subclass that overrides only getTitleAlternateFont redirects this
     * getter and getShareMsgDetailActionsFontStyle without touching other users of the title font.
     */
    @Override
    public String getOfferDetailActionsFontStyle() {
        return getTitleAlternateFont();
    }

    @Override
    public String getPunchScreenBottomSheetViewDetailsTitlesFontStyle() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getSpecialInfoEditTextFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getShareMsgDetailActionsFontStyle() {
        return getTitleAlternateFont();
    }

    @Override
    public String getHomeScreenSalutationFontStyle(){
        return getTitleTextFontStyle();
    }

    @Override
    public String getSettingsChangePasswordFontStyle() {
        return getButtonTextFontStyle();
    }

    @Override
    public String getOfferDisscountFontStyle() {
        return getLabelsFontStyle();
    }

    @Override
    public String getApplyOffersNoThanksFontStyle() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getCreditCardDeleteBottomSheetHeaderFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getOrderScreenVehicleDetailsFontStyle() {
        return getLabelsFontStyle();
    }

    @Override
    public String getOrderScreenDetailTitleFontStyle() {
        return getLabelsFontStyle();
    }

    /**
     * Delegates to getOrderItemOptionsHeaderFontStyle, which returns null by default. So this
     * getter also yields null unless a subclass overrides one of the two. The same holds for
     * getMoreCustomizationTextFontStyle and the two settings-address getters that call the same
     * method.
     */
    @Override
    public String getOrderScreenOrderOptionTitleFontStyle() {
        return getOrderItemOptionsHeaderFontStyle();
    }

    @Override
    public String getOrderFlowBottomSheetApplyButtonFontStyle() {
        return getButtonTextFontStyle();
    }

    /**
     * The redeem-offer button uses the long-description font rather than the button font, as the
     * drawer auth button below also does. Overriding getButtonTextFontStyle does not affect either
     * of them.
     */
    @Override
    public String getRedeemOfferButtonFontStyle() {
        return getLongDescriptionTextFontStyle();
    }

    @Override
    public String getCreditCardOptionFontStyle() {
        return getButtonTextFontStyle();
    }

    /**
     * Both group item titles and, through getApplicableOffersTitleTextFontStyle, applicable-offer
     * titles resolve here. Overriding this method restyles both at once while other title-font
     * users keep getTitleTextFontStyle.
     */
    @Override
    public String getGroupItemTitleFontStyle() {
        return getTitleTextFontStyle();
    }

    /**
     * Chain of two steps: getGroupItemTitleFontStyle, then getTitleTextFontStyle. The first
     * override found along that path decides the result.
     */
    @Override
    public String getApplicableOffersTitleTextFontStyle() {
        return getGroupItemTitleFontStyle();
    }

    @Override
    public String getBobaTimeLoyaltyScreenDescriptionFontStyle() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getMoreCustomizationTextFontStyle() {
        return getOrderItemOptionsHeaderFontStyle();
    }

    /**
     * Short-description delegate, shared with the group item and message short descriptions. A
     * single override of getShortDescriptionTextFontStyle changes all three.
     */
    @Override
    public String getStoreCellShortDiscriptionFontsStyle() {
        return getShortDescriptionTextFontStyle();
    }

    @Override
    public String getGroupItemShortDiscriptionFontsStyle() {
        return getShortDescriptionTextFontStyle();
    }

    @Override
    public String getOrderConfirmationDetailsTitleFontsStyle() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getMessageRecivedTimeTextFontStyle() {
        return getLabelsFontStyle();
    }

    @Override
    public String getMessageShortDescriptionTextFontStyle() {
        return getShortDescriptionTextFontStyle();
    }

    @Override
    public String getStoreTitleFontStyle() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getApplyOffersTitleFontStyle() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getAddItemSuccessBottomSheetHederFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getAddItemSuccessBottomSheetContinueOrderingFontStyle() {
        return getButtonTextFontStyle();
    }

    @Override
    public String getOrderConfirmationDetailsFontStyle() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getOrderCartOrderSummaryFontStyle() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getOrderScreenOptionFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getOrderScreenPickupLocationFontStyle() {
        return getTitleTextFontStyle();
    }

    /**
     * @return font style for top menu font
     */
    @Override
    public String getTopMenuFontStyle() {
        // Follows the section-heading title path rather than the title font. A brand that
        // overrides getTitleTextFontStyle therefore keeps its top menu in the section-heading font
        // unless it overrides getSectionHeadingTitleTextFontStyle too.
        return getSectionHeadingTitleTextFontStyle();
    }

    @Override
    public String getPunchScreenDetailsDescriptionFontStyle() {
        return getLabelsFontStyle();
    }

    @Override
    public String getDrawerMenuAuthButtonFontStyle() {
        return getLongDescriptionTextFontStyle();
    }


    @Override
    public String getAddItemSuccessBottomSheetTitleFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getOfferBannerFontStyle() {
        return getLabelsFontStyle();
    }

    @Override
    public String getLoyaltyBottomSheetFontStyle() {
        return getLabelsFontStyle();
    }

    @Override
    public String getCreditCardTitleFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getSettingsPaymentMethodTitleFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getBottomSheetShareTextTitleFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getBottomSheetShareTextMsgFontStyle() {
        return getLabelsFontStyle();
    }

    @Override
    public String getCustomPointsDescriptionFont() {
        return getTitleTextFontStyle();
    }

    /**
     * By default the alternate title font is the ordinary title font. The getters that call this
     * method only differ from getTitleTextFontStyle when a subclass overrides it.
     */
    @Override
    public String getTitleAlternateFont() {
        return getTitleTextFontStyle();
    }

    @Override
    public boolean useCustomProgressTitleText() {
        return false;
    }

    /**
     * Fixed boolean feature flags begin here. Each returns a constant, so a subclass changes a
     * feature by overriding exactly that method, and no flag here reads another.
     */
    @Override
    public boolean hideOtherGiftCardButtonFromPaymentSelection() {
        return true;
    }

    @Override
    public boolean deleteOfferAfterRedeem() {
        return false;
    }

    /**
     * The default payment backend is a constant of the PaymentMethod enum. getGooglePayEnvironment
     * separately returns null by default, so the two are configured independently.
     */
    @Override
    public PaymentMethod getPaymentMethod() {
        return PaymentMethod.BRAINTREE;
    }

    @Override
    public boolean isTipDescriptionTitleHidden() {
        return true;
    }

    @Override
    public boolean isLocationTitleUppercase() {
        return true;
    }

    /**
     * The custom button and custom button body fonts both fall back to the button font, so one
     * override of getButtonTextFontStyle covers both.
     */
    @Override
    public String getCustomButtonFont() {
        return getButtonTextFontStyle();
    }

    @Override
    public String getCustomButtonBodyFont() {
        return getButtonTextFontStyle();
    }

    /**
     * The order-details container case flags come in upper/lower pairs. In these defaults no pair
     * has both members true, and lower case is chosen for pickup time, store name, body text and
     * both underlined labels. A subclass enabling an upper-case flag should also clear its
     * lower-case partner, because this class gives neither precedence.
     */
    @Override
    public boolean isOrderDetailsContainerPickupTimeTextLowerCaseEnabled() {
        return true;
    }

    @Override
    public boolean isOrderDetailsContainerStoreNameTextLowerCaseEnabled() {
        return true;
    }

    @Override
    public boolean isOrderDetailsContainerStoreNameTextUpperCaseEnabled() {
        return false;
    }

    @Override
    public boolean isOrderDetailsContainerTextUpperCaseEnabled() {
        return false;
    }

    @Override
    public boolean isOrderDetailsContainerTextLowerCaseEnabled() {
        return true;
    }

    @Override
    public boolean isOrderDetailsContainerTimeAmPmUpperCaseEnable() {
        return false;
    }

    @Override
    public boolean isOrderDetailsContainerUnderlinedPickUpTextUpperCaseEnabled() {
        return false;
    }

    @Override
    public boolean isOrderDetailsContainerUnderlinedPickUpTextLowerCaseEnabled() {
        return true;
    }

    @Override
    public boolean isOrderDetailsContainerUnderlinedDeliveryTextUpperCaseEnabled() {
        return false;
    }

    @Override
    public boolean isOrderDetailsContainerUnderlinedDeliveryTextLowerCaseEnabled() {
        return true;
    }

    @Override
    public boolean isOrderSummaryLabelsLowerCaseEnabled() {
        return true;
    }

    /**
     * A literal path under the fonts folder with no delegation. Overriding the base font getters
     * therefore leaves this label, the point card titles, the points number and the custom
     * checkout layout font unchanged.
     */
    @Override
    public String getOrderReadyTimeLabelFont() {
        return "fonts/SourceSansPro-Bold.ttf";
    }

    /**
     * Tip-with-tax is on by default, while both tax case flags below are off, so tax text keeps
     * its case unless a subclass sets one of them.
     */
    @Override
    public boolean isTipCalculatedWithTax() {
        return true;
    }

    @Override
    public boolean isTaxUpperCaseEnabled() {
        return false;
    }

    @Override
    public boolean isTaxLowerCaseEnabled() {
        return false;
    }

    @Override
    public boolean isOrderReciptOrderNumberCustomTextEnabled() {
        return false;
    }

    @Override
    public boolean isOrderConfirmationCustomTextEnabled() {
        return false;
    }

    @Override
    public boolean isOrderScreenSelectedTimeUpperCaseEnable() {
        return false;
    }

    @Override
    public boolean isSendGiftCardButtonEnable() {
        return false;
    }

    @Override
    public boolean isIncludeFontPaddingEnabled() {
        return false;
    }

    @Override
    public boolean isLetterSpacingEnabledOnTextViews() {
        return true;
    }

    @Override
    public boolean isLoyaltyCardUserNameUpperCase() {
        return true;
    }

    @Override
    public boolean isLiningNumbersEnabled() {
        return false;
    }

    @Override
    public boolean isEnglishOnlyApp() {
        return true;
    }

    /**
     * The postal code is neither mandatory nor visible by default. A subclass making it mandatory
     * should also make it visible, or the requirement would apply to a field the defaults hide.
     */
    @Override
    public boolean isPostalCodeMandatory() {
        return false;
    }

    @Override
    public String getPointCardTitlesFont() {
        return "fonts/SourceSansPro-Regular.ttf";
    }

    @Override
    public String getPointsNumberFont() {
        return "fonts/SourceSansPro-Bold.ttf";
    }

    @Override
    public boolean isPostalCodeVisible() {
        return false;
    }

    @Override
    public boolean isGiftCardScreenHeaderInTitleFont(){
        return false;
    }

    @Override
    public boolean isCustomWebViewEnabled() {
        return false;
    }

    @Override
    public String getCustomCheckoutLayoutFontStyle() {
        return "fonts/FuturaPTMedium.otf";
    }

    @Override
    public GiftCardButtonType getGiftCardButtonType() {
        return GiftCardButtonType.BOTTOM;
    }

    @Override
    public boolean isCustomHomeScreenSalutaionMessageEnable(){
        return false;
    }

    @Override
    public ScreenTransitionAnimType getTransitionAnimType() {
        return ScreenTransitionAnimType.LEFT_TO_RIGHT;
    }

    @Override
    public OrderConfirmationViewType getOrderConfirmationViewType() {
        return OrderConfirmationViewType.DEFAULT;
    }

    @Override
    public SignUpSignInUiType getSignUpSignInUiType() {
        return SignUpSignInUiType.DEFAULT;
    }

    /**
     * The popup type defaults to the image slider, but isAddItemSuccessPopupRequired defaults to
     * false. A subclass turning the popup on gets the slider style and upper-case title unless it
     * also overrides those getters.
     */
    @Override
    public AddItemSuccessPopupType getAddItemSuccessPopupType() {
        return AddItemSuccessPopupType.IMAGE_SLIDER;
    }

    @Override
    public boolean isAddItemSuccessPopupRequired() {
        return false;
    }

    @Override
    public boolean isAddItemSuccessPopupTitleUpperCase() {
        return true;
    }

    /**
     * The progress view defaults to an upper-case title that is shown, with circle icons.
     * useCustomProgressTitleText stays false, so no custom title text is selected.
     */
    @Override
    public ProgressTitleTextType getProgressTitleTextType() {
        return ProgressTitleTextType.UPPER_CASE;
    }

    /**
     * Use to show or hide progress title text on progress view, by defaults progress title text is visible
     */
    @Override
    public boolean isShowProgressTitle() {
        return true;
    }

    /**
     * define the icons type for progress view.
     * By defaults circle icons will be used
     */
    @Override
    public ProgressIconType getProgressIconType() {
        return ProgressIconType.DEFAULT_CIRCLE;
    }

    /**
     * define the type of option groups view
     * By default option groups will have tile view
     */
    @Override
    public OptionsGroupsViewType getOptionGroupViewType() {
        return OptionsGroupsViewType.TILE_VIEW;
    }

    @Override
    public boolean isSignUpAccessCodeRequired() {
        return false;
    }

    @Override
    public boolean isBottomSheetButtonUpperCase() {
        return true;
    }

    @Override
    public AppTextViewDisplayType getAppTextViewDisplayType() {
        return AppTextViewDisplayType.NONE;
    }

    @Override
    public OrderConfirmationSubtitleTextType getOrderConfirmationSubtitleTextType() {
        return OrderConfirmationSubtitleTextType.CAMEL_CASE;
    }

    /**
     * Returns null, matching isBottomTabMenuEnabled returning false and getBottomTabItemTypes and
     * getBottomTabCustomUrl also returning null. A subclass enabling the bottom tab menu should
     * supply these values too.
     */
    @Override
    public String getLabelsFontStyleOfBottomTabMenu() {
        return null;
    }

    @Override
    public boolean isShowPickupLocationInOrderConfirmation() {
        return true;
    }

    @Override
    public boolean isBottomTabBarEnterCodeEnabled() {
        return false;
    }

    @Override
    public boolean isSpecialInstructionNoteShow() {
        return false;
    }

    @Override
    public boolean isBottomTabMenuEnabled() {
        return false;
    }

    @Override
    public boolean isOfferRequiredForOrdering() {
        return false;
    }

    @Override
    public boolean isDrawerProfileClickable() {
        return true;
    }

    /**
     * The more-menu removal flags for loyalty card, past orders and enter code all default to
     * false, so every entry stays in the menu unless a brand removes it.
     */
    @Override
    public boolean isLoyaltyCardOnlyRemovedFromMoreMenu() {
        return false;
    }

    @Override
    public boolean isPointsDescriptionTextDisabled() {
        return false;
    }

    @Override
    public boolean isLoyaltyRemoved() {
        return false;
    }

    @Override
    public boolean isPastOrdersRemovedFromMoreMenu() {
        return false;
    }

    @Override
    public boolean isOrderInfoLabelHidden() {
        return false;
    }

    @Override
    public boolean isChargesTextHidden() {
        return true;
    }

    @Override
    public boolean isHockeyAppCrashReportEnabled() {
        return false;
    }

    @Override
    public boolean isCustomHomeScreenImageButtonLayoutEnabled() {
        return false;
    }

    @Override
     public boolean isEnterCodeOnlyRemovedFromMoreMenu(){
        return false;
    }

    @Override
    public boolean isSignUpHelpTextAvailable() {
        return false;
    }

    @Override
    public boolean isMessagesTitleUpperCase() {
        return true;
    }

    @Override
    public boolean isUpperCaseTitlesEnabled() {
        return true;
    }

    @Override
    public boolean isMapFilterEnabled(){
        return false;
    }

    /**
     * Maps are on for both the location and menu-browsing screens, while the map filter and custom
     * map marker stay off.
     */
    @Override
    public boolean isMapsEnable() {
        return true;
    }

    @Override
    public boolean isMenuBrowsingMapsEnable() {
        return true;
    }

    @Override
    public boolean isBarCodeEditable(){
        return true;
    }

   @Override
   public boolean isHomeScreenAnimationEnabled(){
        return false;
   }

   @Override
   public boolean isCustomLoyaltyImageViewEnabled(){
       return false;
   }

   @Override
   public boolean loadWebPageInTermsOfUse() {
       return true;
   }

   @Override
   public boolean isShowViewOrderHeaderNotification() {
       return false;
   }

   /**
    * A zero amount paired with isShowViewOrderHeaderNotification returning false. The threshold
    * only matters once a subclass enables the notification.
    */
   @Override
   public int viewOrderHeaderNotificationMaxOrderAmount() {
       return 0;
   }
   /**
    * Builds a new list on every call with four entries in ascending order: 25, 50, 75, 100. The
    * values are strings, so a caller needing amounts must parse them. A caller may change the
    * returned list without affecting later calls.
    */
   @Override
   public List<String> getGiftCardValues(){
       List<String> list = new ArrayList<>();
       list.add("25");
       list.add("50");
       list.add("75");
       list.add("100");
       return list;
   }

    @Override
    public String getPDFMenuUrl(){
        return null;
    }

    /**
     * Returns a host name with no scheme, unlike the base URL getters further down, which include
     * https. getBlogURL returns the same string.
     */
    @Override
    public String getBrandUrl(){
        return "www.platform.example";
    }

    @Override
    public boolean isProductCatalogTitleVisible(){
        return true;
    }

    @Override
    public boolean isOrderLevelInstructionOnPickUp(){
        return false;
    }

    @Override
    public boolean isRecommendationItemNameUpperCaseEnabled() {
        return false;
    }

    @Override
    public boolean isCateringInTabMenu(){
        return false;
    }

    @Override
    public boolean isItemDetailDefaultImageShow() {
        return true;
    }

    @Override
    public boolean isExtraSpaceRemovedFromSubItems() {
        return true;
    }

    @Override
    public boolean supportCustomCatalogConfigs() {
        return true;
    }

    /**
     * Both the personalized greeting and the user-name fonts go through
     * getHomeScreenSalutationFontStyle, then getTitleTextFontStyle. Overriding the salutation
     * getter restyles the salutation and both personalized message parts together.
     */
    @Override
    public String getHomeScreenPersonalizedMessageGreetingTextFontStyle(){
        return getHomeScreenSalutationFontStyle();
    }

    @Override
    public String getHomeScreenPersonalizedMessageUserNameTextFontStyle(){
        return getHomeScreenSalutationFontStyle();
    }

    @Override
    public boolean isCustomizedOrderSelectableItemCountEnabled(){
        return true;
    }

    @Override
    public boolean showQrButtonHome() {
        return true;
    }

    /**
     * Pickup returns 1 and delivery returns 2. They are separate getters, so a subclass can change
     * one without the other.
     */
    @Override
    public int getPickupTipPercentageOption() {
        return 1;
    }

    @Override
    public int getDeliveryTipPercentageOption() {
        return 2;
    }

    @Override
    public boolean isConfigurableStoreAvailable() {
        return false;
    }

    /**
     * A null store id paired with isConfigurableStoreAvailable returning false. Code reading the
     * id should check that flag first.
     */
    @Override
    public String getConfigurableStoreId() {
        return null;
    }

    /**
     * Returns a new empty list, not null, so callers can iterate it directly. By contrast,
     * getDrawerMenuItems, getBottomTabItemTypes and getBeaconRegions return null by default.
     */
    @Override
    public List<VideoChapter> getVideoChapters() {
        return new ArrayList<VideoChapter>();
    }

    @Override
    public boolean isUserInfoExtendedAttributesEnabled() {
        return false;
    }

    @Override
    public boolean isAllowShareOfferOnSocialMedia() {
        return false;
    }

    @Override
    public boolean hideTipInOrderSummary() {
        return false;
    }

    /**
     * Null by default. Since getCustomDialogDescriptionFont delegates here, it also returns null
     * unless a subclass overrides either method.
     */
    @Override
    public String getSectionHeadingBodyTextFontStyle() {
        return null;
    }

    /**
     * A fixed path that getTopMenuFontStyle resolves to. It is the one section-heading getter with
     * a non-null default.
     */
    @Override
    public String getSectionHeadingTitleTextFontStyle() {
        return "fonts/SourceSansPro-Regular.ttf";
    }

    @Override
    public boolean isOrderTabLayoutHidden(){
        return false;
    }

    @Override
    public boolean isHomeScreenPersonalizedMessageEnabled(){
        return false;
    }

    @Override
    public boolean isAppSupportGradient(){
        return false;
    }

    @Override
    public boolean isSettingsPageSaveButtonUpperCase() {
        return true;
    }

    @Override
    public boolean isSettingsGenaralOptionalGenderEditTextEnable() { return false; }

    @Override
    public String getNavigationDrawerFontStyle() {
        return "fonts/SourceSansPro-Regular.ttf";
    }

    @Override
    public String getNavigationDrawerHeaderFontStyle() {
        return "fonts/FuturaPTMedium.otf";
    }

    @Override
    public boolean isTitleFontUsedForCheckOutPriceFont() {
        return false;
    }

    @Override
    public String getTimePickerCellItemFontStyle(){
        return "fonts/FuturaPTMedium.otf";
    }

    /**
     * Catalogs and groups default to a grid, while items default to a list. getNumberOfColumns
     * returns 2 and isCustomNoColumnsEnabled returns false, so getCustomColumnsNo's zero goes
     * unused unless a subclass turns it on.
     */
    @Override
    public ViewType getCatalogViewType() {
        return ViewType.GRID;
    }

    @Override
    public ViewType getGroupViewType() {
        return ViewType.GRID;
    }

    @Override
    public ViewType getItemViewType() {
        return ViewType.LIST;
    }

    @Override
    public boolean isShowSupportCardTypeWarning(){
        return false;
    }

    @Override
    public boolean isAllergenNoticeRequiredForItemsScreen() {
        return false;
    }

    @Override
    public boolean isSelectBirthMonthEnabled(){
        return false;
    }

    /**
     * Three independent defaults describe the order method: this flag is false, getOrderMethod
     * returns PICKUP, and getDefaultOrderMethod returns the fragment's ORDER_TYPE_PICK_UP. They
     * come from different enums and none reads another, so overriding one does not update the
     * rest.
     */
    @Override
    public boolean isDefaultPickup() {
        return false;
    }

    @Override
    public OrderMethod getOrderMethod() {
        return OrderMethod.PICKUP;
    }

    /**
     * Uses the zxing CODE_128 format, a linear barcode able to encode alphanumeric loyalty IDs.
     */
    @Override
    public BarcodeFormat getLoyaltyIdDisplayFormat() {
        return BarcodeFormat.CODE_128;
    }

    /**
     * Null default location. Callers get no fallback coordinates unless a brand overrides this.
     */
    @Override
    public Location getDefaultLocation() {
        return null;
    }

    /**
     * Integer division picks the drawable, and the non-zero check comes first so the division can
     * never throw ArithmeticException. With constant 10: a count of 10 or 15 gives 1 and so
     * ic_punch, while 5 gives 0 and 20 gives 2, both ic_punch_half. getLoyaltyPunchConstant
     * defaults to 0, so without an override every count yields ic_punch_half.
     */
    @Override
    public int getLoyaltyPunchImage(int punchCount) {
        if (getLoyaltyPunchConstant() != 0 && punchCount/getLoyaltyPunchConstant() == 1)
            return R.drawable.ic_punch;
        else
            return R.drawable.ic_punch_half;
    }

    @Override
    public boolean isPhoneNumberRequired(){
        return true;
    }

    @Override
    public boolean isPhoneNumberHiddenOnSignUp(){
        return false;
    }

    @Override
    public boolean isDrawerProfileNameUpperCase(){
        return false;
    }

    @Override
    public String getPlacesApiKey() {
        return null;
    }

    @Override
    public boolean shouldHighlightSelectedOptions() {
        return false;
    }

    /**
     * Returns an empty, non-null string, unlike the other key getters here (places, Foursquare,
     * Mapbox, Twitter and others), which return null.
     */
    @Override
    public String getYouTubeAPIKey() {
        return "";
    }

    @Override
    public boolean isDrawerProfileEnabled(){
        return false;
    }

    @Override
    public OrdersBaseFragment.OrderType getDefaultOrderMethod() {
        return OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
    }


    /**
     * The empty and filled custom punch drawables are separate getters. A brand replacing one
     * image should normally replace both.
     */
    @Override
    public int getCustomLoyaltyPunchImage(){
        return R.drawable.custom_punch_empty_img;
    }

    @Override
    public int getCustomeLoyaltyPunchFilledImage(){
        return R.drawable.custom_punch_filled_img;
    }

    /**
     * Fixed drawer position 2 for the gift card item. getCateringPositionInDrawerMenu instead
     * returns -1, which lies outside any valid list index.
     */
    @Override
    public int getNavDrawerGiftCardItemPosition() { return 2; }

    @Override
    public IntercomManager.IntercomData getIntercomChatData()
    {
        return null;
    }

    @Override
    public int getHomeScreenIntercomChatBubleHieght() {
        return 80;
    }

    @Override
    public boolean showShortDescriptionInLocation() {
        return true;
    }

    @Override
    public boolean shouldShowDescriptionOnMenuItemsView() {
        return true;
    }

    @Override
    public boolean hasCustomMapMarker() {
        return false;
    }

    /**
     * Each profile field has its own required and enabled getters. Gender is both required and
     * enabled, and first name, last name, email and date of birth are required, but nothing here
     * links a required flag to its enabled flag.
     */
    @Override
    public boolean isGenderRequired(){
        return true;
    }

    @Override
    public boolean isAllergiesEnabled() {
        return true;
    }

    @Override
    public boolean isDietaryPreferencesEnabled() {
        return true;
    }

    @Override
    public boolean showOtherGiftCardsOnPaymentDialogs() {
        return true;
    }

    @Override
    public boolean isFirstNameRequired(){
        return true;
    }

    @Override
    public boolean isLastNameRequired(){
        return true;
    }

    @Override
    public boolean isEmailRequired(){
        return true;
    }

    @Override
    public boolean isFirstNameLastNameEditable(){
        return true;
    }

    @Override
    public boolean isHomeScreenMessageSliderAndSalutationEnabled(){
        return true;
    }

    @Override
    public boolean isGenderEnabled() {
        return true;
    }

    @Override
    public boolean isGetCateringTextFromConfigEnabled() {
        return true;
    }

    @Override
    public boolean isSuiteNoRequired(){
        return false;
    }

    @Override
    public boolean isDOBRequired() { return true; }

    @Override
    public boolean showPhoneNumberInStoresList() {
        return false;
    }

    @Override
    public boolean isCallStoreVisible() {
        return true;
    }

    @Override
    public boolean isDateOfBirthEnabled(){
        return false;
    }

    @Override
    public boolean showImHerewithVirticalButtons() {
        return true;
    }

    @Override
    public boolean isSaveDeliveryAddressesEnabled() {
        return true;
    }

    @Override
    public boolean isCustomizedOrderItemHeaderViewCustomFontStylesEnabled() { return false; }

    @Override
    public boolean isEnableDetailViewBlurBackground(){
        return false;
    }

    @Override
    public boolean isSegmentEventsTrackEnabled() {
        return false;
    }

    @Override
    public boolean isCustomLoyaltyCardCloseButtonEnabled() {
        return false;
    }

    @Override
    public boolean isLoyaltyHorizontalImageButtonEnabledOnHomeScreen() {
        return false;
    }

    @Override
    public boolean isScanLoyaltyHorizontalImageButtonEnabledOnHomeScreen(){
        return false;
    }

    @Override
    public String getFeedbackUrl() {
        return null;
    }

    @Override
    public boolean isLoyaltyIDCardButtonOnHome(){
        return false;
    }

    @Override
    public boolean isEnterCodeHorizontalImageButtonEnabledOnHomeScreen(){
        return false;
    }

    @Override
    public boolean isGiftCardHorizontalButtonEnabled(){
        return false;
    }

    @Override
    public boolean isCustomPointsCardEnabled() {
        return false;
    }

    @Override
    public boolean isLoyaltyIDCardButtonOnBottomTab(){
        return false;
    }


    @Override
    public boolean isPastOrdersButtonUpperCaseEnabled(){
        return true;
    }

    @Override
    public boolean isPastOrdersButtonCamelCaseEnabled(){
        return false;
    }

    @Override
    public boolean isCustomHomeScreenPastOrderImageButtonLayoutEnabled() {
        return false;
    }

    @Override
    public boolean isHomeScreenLoyaltyButtonEnable() {
        return false;
    }

    @Override
    public boolean isOrderButtonEnabledOnHome() {
        return false;
    }

    @Override
    public boolean isGiftCardButtonEnabledInHomeScreenHroizontalButtonGroup(){
        return false;
    }

    @Override
    public boolean isReferralProgramEnabled() {
        return false;
    }

    @Override
    public boolean isCateringEnabledOnBottomTabAndMenuDrawer()
    {
        return false;
    }

    @Override
    public boolean isCateringLocationsCheckBoxDisabled()
    {
        return false;
    }

    @Override
    public boolean isCheckoutScreenBottomCheckoutButtonCustomTextEnabled() {
        return false;
    }

    @Override
    public String getGcmSenderID(){
        return null;
    }

    /**
     * Maps two enum constants to fixed action strings and returns null for every other constant.
     * Because it switches on an enum, passing null throws NullPointerException before any case is
     * tested.
     */
    @Override
    public String getIntentAction(IntentAction intentAction) {
        switch (intentAction){
            case ACTION_OPEN_ORDERS_TAB:
                return "com.ce.android.base.app.activity.OrdersTab";
            case ACTION_OPEN_CATEGORY_LIST:
                return "com.ce.android.base.app.activity.GroupListing";
            default: return null;
        }
    }

    /**
     * A sentinel -1 paired with isCateringEnabledOnBottomTabAndMenuDrawer returning false.
     */
    @Override
    public int getCateringPositionInDrawerMenu() {
        return -1;
    }

    @Override
    public boolean isTableNumberRequired(){
        return false;
    }

    @Override
    public boolean isApplicationHasMenuOrderCapability(){
        return false;
    }

    @Override
    public String getGiftCardEditFont() {
        return getEditTextFontStyle();
    }

    @Override
    public String getGiftCardLabelFont() {
        return getLabelsFontStyle();
    }

    @Override
    public boolean isCustomDialogDescriptionFontEnabled(){
        return false;
    }

    @Override
    public boolean isOrderingOnlyForEmployees(){
        return false;
    }

    @Override
    public boolean productHasCatalogGroups(){
        return true;
    }

    @Override
    public boolean isMenuItemNameShowInCustomizeDialog(){
        return false;
    }

    @Override
    public String getCustomDialogDescriptionFont(){
        return getSectionHeadingBodyTextFontStyle();
    }

    @Override
    public CustomActionBarResource getCustomActionBarResource() {
        return null;
    }

    @Override
    public ArrayList<Beacon> getBeaconRegions() {
        return null;
    }

    @Override
    public boolean shouldHideCallButton(){
        return false;
    }

    @Override
    public boolean showAdditionalNoteInSpecialInstructions() {
        return false;
    }

    @Override
    public boolean isTimeBasedStoreFilteringEnabled(){
        return false;
    }

    @Override
    public boolean isItemCustomizeOptionsItemsUpperCase(){
        return true;
    }

    @Override
    public boolean isItemCustomizeOptionsHeadersUpperCase(){
       return true;
    }

    /**
     * The special-info attribute key is null, and the character limit below is 0.
     */
    @Override
    public String getItemDetailSpecialInfoAttributeKey(){
        // This key is not returned by default
        return null;
    }

    @Override
    public int getItemDetailSpecialInstructionCharacterLimit() {
        return 0;
    }

    @Override
    public boolean shouldApplicationGenerateAvailableTimeSlots() { return false; }

    @Override
    public boolean isNoOrderingStoresMessageEnabled(){
        return false;
    }

    @Override
    public boolean isEasyOrderingEnabledFromTabMenu(){
        return false;
    }

    @Override
    public boolean isStoreNameShowInHistory(){
        return true;
    }

    @Override
    public boolean isOrderIdShowInHistory(){
        return true;
    }

    @Override
    public boolean isOrderNotAllowed(){
        return false;
    }

    @Override
    public boolean isCustomNoColumnsEnabled() {
        return false;
    }

    @Override
    public int getCustomColumnsNo() {
        return 0;
    }

    /**
     * Two columns is the default count. The custom column count applies only when
     * isCustomNoColumnsEnabled is overridden to true.
     */
    @Override
    public int getNumberOfColumns() {
        return 2;
    }

    @Override
    public boolean isCustomDeliveryInstructionsEnabled() {
        return false;
    }

    @Override
    public boolean isDeliveryInstructionsAvailable() {
        return true;
    }

    @Override
    public boolean isMovieDetailsRequired() {
       return false;
    }

    @Override
    public boolean isOrderCateringButtonEnableOnHOme() {
        return false;
    }

    @Override
    public GooglePay getGooglePayEnvironment(){
        return null;
    }

    @Override
    public String getFoursquareClientId() {
        return null;
    }

    @Override
    public List<DrawerMenuItem> getDrawerMenuItems(){
        return null;
    }

    @Override
    public boolean isFlyPieUIEnabled(){
        return false;
    }

    @Override
    public boolean isHomeScreenViewLocationLinkEnabled() {
        return false;
    }

    @Override
    public boolean isHomeScreenOrderButtonPointToLocationListEnabled() {
        return false;
    }

    @Override
    public boolean isForceLoadHomeScreen() {
        return false;
    }

    @Override
    public List<BottomTabItemType> getBottomTabItemTypes(){
        return null;
    }

    @Override
    public String getBottomTabCustomUrl(){
        return null;
    }

    @Override
    public String getSpecialInstructionsTitleFontStyle(){
        return null;
    }

    @Override
    public String getTabButtonTextFontStyle() {
        return null;
    }

    /**
     * Null by default, and several getters above delegate here. The options title and the
     * detail-page header variants also return null, so none of these option fonts has a path
     * unless a subclass supplies one.
     */
    @Override
    public String getOrderItemOptionsHeaderFontStyle(){
        return null;
    }

    @Override
    public String getPastOrdersHeaderItemsFontStyle(){
        return "fonts/SourceSansPro-Regular.ttf";
    }

    @Override
    public String getOrderItemOptionsTitleFontStyle () { return null;}

    @Override
    public String getOrderItemOptionsHeaderDetailPageFontStyle() { return null; }

    @Override
    public boolean isCamelCaseInActionBarTextEnabled(){
        return false;
    }

    @Override
    public String getPriceTextFontStyle(){
        return "fonts/SourceSansPro-Regular.ttf";
    }

    @Override
    public boolean isGiftCardTitleUpperCaseEnabled(){
      return false;
    }

    @Override
    public boolean isGiftCardTitleLowerCaseEnabled(){
      return false;
    }

    @Override
    public boolean isGiftCardButtonUpperCaseEnabled(){
        return false;
    }

    @Override
    public boolean isGiftCardButtonCamelCaseEnabled(){
        return false;
    }

    @Override
    public boolean isLowerCaseTimePickerEnabled(){
        return false;
    }

    /**
     * The base font getters that all delegation ends at. Action bar, edit text, title, button and
     * tab navigation share one medium-weight path, while short and long descriptions, labels and
     * links share a regular-weight path.
     */
    @Override
    public String getActionBarFontStyle() {
        return "fonts/FuturaPTMedium.otf";
    }

    @Override
    public String getEditTextFontStyle() {
        return "fonts/FuturaPTMedium.otf";
    }

    @Override
    public String getTitleTextFontStyle() {
        return "fonts/FuturaPTMedium.otf";
    }

    @Override
    public String getButtonTextFontStyle(){
        return "fonts/FuturaPTMedium.otf";
    }

    @Override
    public String getShortDescriptionTextFontStyle() {
        return "fonts/SourceSansPro-Regular.ttf";
    }

    @Override
    public String getLongDescriptionTextFontStyle() {
        return"fonts/SourceSansPro-Regular.ttf";
    }

    @Override
    public String getLabelsFontStyle() {
        return "fonts/SourceSansPro-Regular.ttf";
    }
    /**
     * Returns the same regular path as getLabelsFontStyle, so italic labels show no separate face
     * unless a subclass overrides this method.
     */
    @Override
    public String getLabelsItalicFontStyle() {
        return "fonts/SourceSansPro-Regular.ttf";
    }

    @Override
    public String getTabNavigationFontStyle() {
        return "fonts/FuturaPTMedium.otf";
    }

    @Override
    public String getLinksTextFontStyle() {
        return "fonts/SourceSansPro-Regular.ttf";
    }

    @Override
    public boolean isOrderNoteAvailable(){
        return false;
    }

    @Override
    public boolean isTabBarPastOrderButtonEnabled(){return true;}

    @Override
    public boolean isTabTextUpperCase(){return true;}

    /**
     * Zero makes getLoyaltyPunchImage skip its division and always return the half-punch drawable.
     */
    @Override
    public int getLoyaltyPunchConstant() {
        return 0;
    }

    /**
     * All four ARGB channels are 0xFF, which in Android's packed color format is opaque white.
     */
    @Override
    public int getLoyaltyQRCodeBackgroundColor() {
        return 0xFFFFFFFF;
    }

    @Override
    public boolean isLoyaltyDescriptionHidden() {
        return false;
    }

    @Override
    public boolean isLoyaltyRemovedFromBottomTabMenu() {
        return false;
    }

    @Override
    public boolean isShowLongDescriptionOnBrowseMenu() {
        return true;
    }

    /**
     * Address titles and details resolve through getOrderItemOptionsHeaderFontStyle, so they are
     * null by default, while the delete button uses the button font.
     */
    @Override
    public String getSettingsScreenAddressesTitleFontStyle() {
        return getOrderItemOptionsHeaderFontStyle();
    }

    @Override
    public String getSettingsScreenAddressesDeleteBtnFontStyle() {
        return getButtonTextFontStyle();
    }

    @Override
    public String getSettingsScreenAddressesDetailsFontStyle() {
        return getOrderItemOptionsHeaderFontStyle();
    }

    @Override
    public boolean enableNewInboxCount() {
        return true;
    }

    @Override
    public int getAppReviewPromptMonths() {
        return 6;
    }

    /**
     * Each environment has its own fixed base URL with an https scheme. The client id and secret
     * getters below return null, so a brand needing them must override those as well.
     */
    @Override
    public String getBaseUrlDev() {
        return "https://dev1.platform-dev.example";
    }

    @Override
    public String getBaseUrlProd() {
        return "https://mobile.platform.example";
    }

    @Override
    public String getBaseUrlQa() {
        return "https://qa.platform-qa.example";
    }

    @Override
    public String getBaseUrlStage() {
        return "https://mobile.platform-stage.example";
    }

    @Override
    public String getBlogURL() {
        return "www.platform.example";
    }

    @Override
    public String getCateringUrl() {
        return null;
    }

    @Override
    public String getClientIdDev() {
        return null;
    }

    @Override
    public String getClientIdProd() {
        return null;
    }

    @Override
    public String getClientSecret() {
        return null;
    }

    @Override
    public String getCustomUrl() {
        return null;
    }

    @Override
    public String getCustomWebUrl() {
        return null;
    }

    /**
     * ISO 4217 currency code for US dollars, used as the default currency.
     */
    @Override
    public String getDefaultCurrencyCode() {
        return "USD";
    }

    @Override
    public int getDefaultPunchesPointCount() {
        return 0;
    }

    @Override
    public String getFoursquareClientSecret() {
        return null;
    }

    @Override
    public String getGiftCardUrl() {
        return null;
    }

    /**
     * Five stores per page in the location list.
     */
    @Override
    public int getLocationStoreCountPerPage() {
        return 5;
    }

    @Override
    public String getLoyaltyCardTitleFont() {
        return "fonts/FuturaPTMedium.otf";
    }

    @Override
    public String getPDFFilePath() {
        return null;
    }

    @Override
    public String getPlaceMapBoxToken() {
        return null;
    }

    @Override
    public String getPrivateEventUrl() {
        return null;
    }

    @Override
    public String getReservationUrl() {
        return null;
    }

    /**
     * Ignores its environment argument and returns null for every value passed.
     */
    @Override
    public String getSegmentAnalyticsKey(String environment) {
        return null;
    }

    @Override
    public String getSendGiftCardUrl() {
        return null;
    }

    @Override
    public String getTwitterConsumerKey() {
        return null;
    }

    @Override
    public String getTwitterConsumerSecret() {
        return null;
    }

    @Override
    public String getUntappdClientId() {
        return null;
    }

    /**
     * Empty and non-null, while getUntappdClientId returns null, so the two differ in nullability.
     */
    @Override
    public String getUntappdRedirectUrl() {
        return "";
    }

    /**
     * Browse menu hidden by default, and the browse button is off on home.
     * isShowLongDescriptionOnBrowseMenu still returns true, but that setting has effect only once
     * a brand shows the browse menu.
     */
    @Override
    public boolean hideBrowseMenu() {
        return true;
    }

    @Override
    public boolean isASAPMessageRequiredForOrderConfirmation() {
        return false;
    }

    @Override
    public boolean isAppSupportsBoldText() {
        return false;
    }

    @Override
    public boolean isApplicationUseCachedCatalogServices() {
        return false;
    }

    @Override
    public boolean isBeaconEnabled() {
        return false;
    }

    @Override
    public boolean isBrowseButtonEnabledOnHome() {
        return false;
    }

    @Override
    public boolean isCustomDrawerEnabled() {
        return false;
    }

    @Override
    public boolean isCustomUrlForCateringOnBottomTabEnabled() {
        return false;
    }

    @Override
    public boolean isCustomUrlForCateringOnMenuDrawerEnabled() {
        return false;
    }

    @Override
    public boolean isEmailSubscribeRequired() {
        return true;
    }

    @Override
    public boolean isFacebookEventManagerEnabled() {
        return false;
    }

    @Override
    public boolean isGroupAndItemTitleAllCaps() {
        return false;
    }

    /**
     * Guest checkout is not allowed, and isLoginRequiredForOrdering also returns false. The two
     * are separate flags that a subclass sets independently.
     */
    @Override
    public boolean isGuestCheckoutAllowed() {
        return false;
    }

    @Override
    public boolean isHelpEnable() {
        return false;
    }

    @Override
    public boolean isHideBeersCatalogInOrderingFlow() {
        return false;
    }

    @Override
    public boolean isItemDetailOptionGroupsCollapsed() {
        return false;
    }

    @Override
    public boolean isItemQuantityNumberPickerShow() {
        return true;
    }

    @Override
    public boolean isLimitShortDescriptionTextSize() {
        return false;
    }

    @Override
    public boolean isLoginRequiredForOrdering() {
        return false;
    }

    @Override
    public boolean isLoyaltyPointsHeaderTitlesAllCaps() {
        return false;
    }

    @Override
    public boolean isMenuDrawerPrivateEventPositionMannuallyEnableRequired() {
        return false;
    }

    @Override
    public boolean isMenuDrawerReservationPositionMannuallyEnableRequired() {
        return false;
    }

    @Override
    public boolean isMultiLanguagesSupport() {
        return false;
    }

    @Override
    public boolean isNoMessagesPopUpEnabled() {
        return false;
    }

    @Override
    public boolean isOrderNowHorizontalButtonLayoutEnabled() {
        return false;
    }

    @Override
    public boolean isOrderOptionLabelHidden() {
        return false;
    }

    @Override
    public boolean isOrderReadyDateFormat() {
        return false;
    }

    @Override
    public boolean isPromoCodeOfferTitleUpperCase() {
        return true;
    }

    @Override
    public boolean isRedeemButtonEnabled() {
        return false;
    }

    @Override
    public boolean isSMSMessagingTermsOfUseEnabled() {
        return false;
    }

    @Override
    public boolean isScrollableLoyaltyCustomPunchesView() {
        return false;
    }

    @Override
    public boolean isShowKilometers() {
        return false;
    }

    @Override
    public boolean isShowLoyaltyID() {
        return true;
    }

    @Override
    public boolean isShowPunchPointsInWord() {
        return false;
    }

    @Override
    public boolean isShowTimeSlotsForTodayOnlyEnabled() {
        return false;
    }

    @Override
    public boolean isSignUpCardRewardsProgramTextEnabled() {
        return false;
    }

    @Override
    public boolean isSpecialInstructionsEnabled() {
        return true;
    }

    @Override
    public boolean isStoreNameAllCapsInActionBar() {
        return true;
    }

    @Override
    public boolean isTabMenuCateringTextUpperCaseEnabled() {
        return true;
    }

    @Override
    public boolean isZipCodeAuthEnabledOnPayment() {
        return false;
    }

    /**
     * Declared as a String rather than a number, and null by default.
     */
    @Override
    public String loyaltyInfoPopupRequiredDay() {
        return null;
    }

}
