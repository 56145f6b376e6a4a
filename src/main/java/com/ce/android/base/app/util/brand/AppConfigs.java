/*
 * Answers ordering, checkout, gift card, geocoding, recommendation, reCAPTCHA and
 * account-verification settings by reading the application singleton's app configs object first.
 * When that object is null, most methods fall back to an equivalent brand property, sometimes
 * negated because the brand flag has the opposite sense. The geocoding, recommendation, reCAPTCHA
 * and verification lookups do not use the brand; they return fixed defaults instead. Every method
 * re-reads the singleton on each call, so results follow whatever configs object is current at
 * that moment.
 */
package com.ce.android.base.app.util.brand;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;

import java.util.List;

public class AppConfigs {

    /**
     * Whenever the configs object is non-null its flag wins outright, even if false; the brand
     * value is consulted only when no configs object exists.
     */
    public static boolean isDeliveryInstructions() {
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        return instance.getAppConfigs() != null ? instance.getAppConfigs().isDeliveryInstructions() :
                instance.getBrand().isDeliveryInstructionsAvailable();
    }

    public static boolean showItemInstructions() {
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        return instance.getAppConfigs() != null ? instance.getAppConfigs().isShowItemInstructions() :
                instance.getBrand().isSpecialInstructionsEnabled();
    }

    /**
     * A server limit of zero is returned as-is; the brand character limit is used only when no
     * configs object exists.
     */
    public static int customizationChars() {
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        return instance.getAppConfigs() != null ? instance.getAppConfigs().getCustomizationChars() :
                instance.getBrand().getItemDetailSpecialInstructionCharacterLimit();
    }

    /**
     * Negated because the brand flag says whether to hide the tip, while this method says whether
     * to show it.
     */
    public static boolean isTipDisplay() {
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        return instance.getAppConfigs() != null ? instance.getAppConfigs().isTipDisplay() :
                !IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideTipInOrderSummary();
    }

    /**
     * The brand flag says whether the picker is shown, so it is inverted: a brand value of true
     * yields false here.
     */
    public static boolean hideQtyPicker() {
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        return instance.getAppConfigs() != null ? instance.getAppConfigs().isHideQtyPicker() :
                !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemQuantityNumberPickerShow();
    }

    /**
     * Future dates are allowed unless the brand restricts time slots to today only.
     */
    public static boolean isFutureDates() {
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        return instance.getAppConfigs() != null ? instance.getAppConfigs().isFutureDates() :
                !instance.getBrand().isShowTimeSlotsForTodayOnlyEnabled();
    }

    public static boolean isGuestCheckoutEnabled() {
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        return instance.getAppConfigs() != null ? instance.getAppConfigs().isGuestCheckoutEnabled() :
                instance.getBrand().isGuestCheckoutAllowed();
    }

    /**
     * A configs object with, say, three amounts, or with no gift card section, falls back to the
     * brand's gift card values.
     */
    public static List<String> getGiftCardValues() {
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        // Server-provided amounts are only used when exactly four are configured
        return (instance.getAppConfigs() != null && instance.getAppConfigs().getGiftCard() != null
                && instance.getAppConfigs().getGiftCard().getSelectableAmount() != null
                && instance.getAppConfigs().getGiftCard().getSelectableAmount().size() == 4) ?
                instance.getAppConfigs().getGiftCard().getSelectableAmount()
                :
                IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGiftCardValues();
    }

    public static boolean showOrderNote(){
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        return instance.getAppConfigs() !=null ?
                instance.getAppConfigs().isShowOrderInstructions() : IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderNoteAvailable();
    }

    /**
     * Maps the numeric type as 1 to MAP_BOX and 2 to OTHER; 0, any other number such as 5, or a
     * null configs object all give GOOGLE_GEO_CODE.
     */
    public static IBrandProperties.PlaceClientType getPlaceClientType(){
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        boolean isGeoCodingType= (instance.getAppConfigs() !=null) && (instance.getAppConfigs().getGeoCodingType() !=0);
        if (isGeoCodingType){
            if(instance.getAppConfigs().getGeoCodingType() ==1 ){
                return IBrandProperties.PlaceClientType.MAP_BOX;
            }
            else if(instance.getAppConfigs().getGeoCodingType() ==2 ){
                return IBrandProperties.PlaceClientType.OTHER;
            }
            else  {
                return IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE;
            }
        }
        return IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE;
    }

    /**
     * Without a configs object recommendations are off; no brand setting is checked.
     */
    public static boolean isRecommendationEnabledForThisClient(){
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        if(instance.getAppConfigs()!=null)
        {
            return instance.getAppConfigs().isRecommendationsEnabled();
        }
        return false;
    }

    /**
     * Returns null when no configs object exists, so callers must handle a missing reCAPTCHA
     * setting.
     */
    public static Recaptcha getRecaptcha(){
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        if(instance.getAppConfigs()!=null)
        {
            return instance.getAppConfigs().getRecaptcha();
        }
        return null;
    }

    /**
     * Any non-empty method string is passed through unchecked; a null at any level or an empty
     * string yields the EMAIL_LINK name.
     */
    public static String getUserAccountVerificationType(){
        IncentivioAplication instance = IncentivioAplication.getIncentivioAplicationInstance();
        if(instance.getAppConfigs()!=null
                && instance.getAppConfigs().getClientConfig() != null
                && instance.getAppConfigs().getClientConfig().getUserAccountVerification() != null
                && instance.getAppConfigs().getClientConfig().getUserAccountVerification().getMethod() != null
                && !instance.getAppConfigs().getClientConfig().getUserAccountVerification().getMethod().isEmpty()
                )
        {
            return instance.getAppConfigs().getClientConfig().getUserAccountVerification().getMethod();
        }
        return AppConfigResponse.UserAccountVerificationType.EMAIL_LINK.toString();
    }

}
