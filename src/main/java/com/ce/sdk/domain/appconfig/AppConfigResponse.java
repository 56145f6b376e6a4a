/*
 * Holds app-wide feature settings that Jackson fills from a response body, ignoring unknown keys,
 * and that Android can pass between components as a Parcelable. writeToParcel and the Parcel
 * constructor form one hand-kept wire format: both walk the same fixed sequence of fields, which
 * is not the declaration order. Any change to one must therefore be mirrored in the other at the
 * same position. Most flags travel as ints where 0 means true. The order-history map goes as a
 * count plus pairs, the language list goes behind a presence byte, and each nested config object
 * goes through writeParcelable.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfigResponse implements Parcelable{

	/**
	 * Four kinds of account verification, each pairing a channel (email or SMS) with a form (link
	 * or code).
	 */
	public enum UserAccountVerificationType {
		EMAIL_LINK,
		SMS_LINK,
		EMAIL_CODE,
		SMS_CODE
	}

    private boolean deliveryInstructions;
    private int customizationChars;
    private boolean showItemInstructions;
    private boolean isTipDisplay;
    private boolean isFutureDates;
    private boolean recommendationsEnabled;
    private boolean hideQtyPicker;
    private boolean showTimeBasedCatalogs;
    private double catalogShowTime;
    private boolean isEnterCode;
    /**
     * Boxed so that a key missing from the JSON stays null instead of defaulting to false; the
     * parcel code keeps that null too, through writeValue and readValue.
     */
    private Boolean isLoyaltyCard;
    private String loyaltyCardCodeType;
    private boolean isEasyOrder;
    private boolean catering;
    private GiftCard giftCard;
    private CustomCatalog customCatalog;
    private List<String> languagesSupported;
    private OrderTypeLabels orderTypeLabels;
    private TipPercentages tipPercentages;
    private boolean isGuestCheckoutEnabled;
    private SignUpPreferenceInfo signUpPreferenceInfo;
    private Images images;
    private boolean hideCustomization;
    private boolean showOrderInstructions;
	private boolean deliveryExternalLinksEnabled;
	private String defaultSelectedDineIn;
    private boolean showOrderHistoryTitleInHomePage;
    private boolean signUpPreferenceDisabled;
    /**
     * A null map is parcelled as count 0 and so comes back as an empty HashMap, not null.
     */
    private Map<String, String> orderHistoryTitle;
	private int geoCodingType;

	private Recaptcha recaptcha;

	// empty constructor for jackson
	public AppConfigResponse() {
	}

    private ClientConfig clientConfig;

    /**
     * Reads fields in exactly the sequence writeToParcel wrote them; one value read out of place
     * shifts every later read. Each boolean is true only when its int is 0, the inverse of the
     * usual convention, to match the writer's x ? 0 : 1.
     */
    public AppConfigResponse(Parcel in){
        this.deliveryInstructions = in.readInt() == 0;
        this.customizationChars = in.readInt();
        this.showItemInstructions = in.readInt() == 0;
        this.isTipDisplay = in.readInt() == 0;
        this.isFutureDates = in.readInt() == 0;
        this.hideQtyPicker = in.readInt() == 0;
        this.showTimeBasedCatalogs = in.readInt() == 0;
        this.isEasyOrder = in.readInt() == 0;
        this.isEnterCode = in.readInt() == 0;
        // readValue returns whatever Boolean or null was written, so an unset loyalty flag
        // survives the round trip.
        this.isLoyaltyCard = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.catering = in.readInt() == 0;
        this.catalogShowTime = in.readDouble();
        this.isGuestCheckoutEnabled = in.readInt() == 0;
        this.showOrderHistoryTitleInHomePage = in.readInt() == 0;
        // Entry count, then that many key and value string pairs read alternately; for example, a
        // count of 2 is followed by key, value, key, value.
        int size = in.readInt();
        orderHistoryTitle = new HashMap<>();
        for (int i = 0; i < size; i++){
            orderHistoryTitle.put(in.readString(), in.readString());
        }
        this.defaultSelectedDineIn = in.readString();
        this.loyaltyCardCodeType = in.readString();
        this.hideCustomization = in.readInt() == 0;
        this.showOrderInstructions = in.readInt() == 0;
        this.deliveryExternalLinksEnabled = in.readInt() == 0;
        this.recommendationsEnabled = in.readInt() == 0;
        // Each nested object is read with its own class loader; a null written by writeParcelable
        // comes back as null.
        this.giftCard = in.readParcelable(GiftCard.class.getClassLoader());
        this.customCatalog = in.readParcelable(CustomCatalog.class.getClassLoader());
        this.orderTypeLabels = in.readParcelable(OrderTypeLabels.class.getClassLoader());
        this.tipPercentages = in.readParcelable(TipPercentages.class.getClassLoader());
        this.signUpPreferenceInfo = in.readParcelable(SignUpPreferenceInfo.class.getClassLoader());
        this.images = in.readParcelable(Images.class.getClassLoader());
        this.clientConfig = in.readParcelable(ClientConfig.class.getClassLoader());
        // A presence byte of 1 means a list follows, and any other value restores null, so an
        // empty list and a missing one stay distinct.
        if(in.readByte() == 1) {
            this.languagesSupported = new ArrayList<>();
            in.readList(this.languagesSupported, String.class.getClassLoader());
        } else {
            this.languagesSupported = null;
        }
		this.geoCodingType = in.readInt();
        this.signUpPreferenceDisabled = in.readInt() == 0;
		this.recaptcha = in.readParcelable(Recaptcha.class.getClassLoader());
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deliveryInstructions ? 0 : 1);
        dest.writeInt(customizationChars);
        dest.writeInt(showItemInstructions ? 0 : 1);
        dest.writeInt(isTipDisplay ? 0 : 1);
        dest.writeInt(isFutureDates ? 0 : 1);
        dest.writeInt(hideQtyPicker ? 0 : 1);
        dest.writeInt(showTimeBasedCatalogs ? 0 : 1);
        dest.writeInt(isEasyOrder ? 0 : 1);
        dest.writeInt(isEnterCode ? 0 : 1);
        // writeValue tags the value with its type, so null as well as both Boolean values can be
        // written.
        dest.writeValue(isLoyaltyCard);
        dest.writeInt(catering ? 0 : 1);
        dest.writeDouble(catalogShowTime);
        dest.writeInt(isGuestCheckoutEnabled ? 0 : 1);
        dest.writeInt(showOrderHistoryTitleInHomePage ? 0 : 1);
        // For example, a map {"k":"t"} is written as 1, "k", "t"; a null map writes only 0, which
        // the reader turns into an empty map.
        if(orderHistoryTitle != null) {
            dest.writeInt(orderHistoryTitle.size());
            for (String key : orderHistoryTitle.keySet()) {
                dest.writeString(key);
                dest.writeString(orderHistoryTitle.get(key));
            }
        }else{
            dest.writeInt(0);
        }

        dest.writeString(defaultSelectedDineIn);
        dest.writeString(loyaltyCardCodeType);
        dest.writeInt(hideCustomization ? 0 : 1);
        dest.writeInt(showOrderInstructions ? 0 : 1);
        dest.writeInt(deliveryExternalLinksEnabled ? 0 : 1);
        // recommendationsEnabled goes here, after the external-links flag, not at its declaration
        // position; the reader expects it at this same point.
        dest.writeInt(recommendationsEnabled ? 0 : 1);

        // writeParcelable records the class name ahead of the contents so the reader can find the
        // type; null fields are accepted and read back as null.
        dest.writeParcelable(giftCard, flags);
        dest.writeParcelable(customCatalog, flags);
        dest.writeParcelable(orderTypeLabels, flags);
        dest.writeParcelable(tipPercentages, flags);
        dest.writeParcelable(signUpPreferenceInfo, flags);
        dest.writeParcelable(images, flags);
        dest.writeParcelable(clientConfig, flags);
        // The flag byte before the list keeps null distinct from an empty list; the reader treats
        // only 1 as a list being present.
        if(languagesSupported == null){
            dest.writeByte((byte) 0);
        }else{
            dest.writeByte((byte) 1);
            dest.writeList(languagesSupported);
        }
        dest.writeInt(geoCodingType);
        dest.writeInt(signUpPreferenceDisabled ? 0 : 1);
		// recaptcha is the last value in the stream, and the constructor reads it last too.
		dest.writeParcelable(recaptcha, flags);
    }

    public boolean isDeliveryInstructions() {
        return this.deliveryInstructions;
    }

    public void setDeliveryInstructions(boolean value) {
        this.deliveryInstructions = value;
    }

    public int getCustomizationChars() {
        return this.customizationChars;
    }

    public void setCustomizationChars(int value) {
        this.customizationChars = value;
    }

    public boolean isShowItemInstructions() {
        return this.showItemInstructions;
    }

    public void setShowItemInstructions(boolean value) {
        this.showItemInstructions = value;
    }

    public boolean isTipDisplay() {
        return this.isTipDisplay;
    }

    public void setIsTipDisplay(boolean value) {
        this.isTipDisplay = value;
    }

    public boolean isFutureDates() {
        return this.isFutureDates;
    }

    public void setIsFutureDates(boolean value) {
        this.isFutureDates = value;
    }

    public boolean isHideQtyPicker() {
        return this.hideQtyPicker;
    }

    public void setHideQtyPicker(boolean value) {
        this.hideQtyPicker = value;
    }

    public boolean isShowTimeBasedCatalogs() {
        return this.showTimeBasedCatalogs;
    }

    public void setShowTimeBasedCatalogs(boolean value) {
        this.showTimeBasedCatalogs = value;
    }

    public double getCatalogShowTime() {
        return this.catalogShowTime;
    }

    public void setCatalogShowTime(double value) {
        this.catalogShowTime = value;
    }

    public boolean isEnterCode() {
        return isEnterCode;
    }

    public void setIsEnterCode(boolean isEnterCode) {
        this.isEnterCode = isEnterCode;
    }

    /**
     * Returns the boxed value, which may be null; unboxing a null into a boolean throws
     * NullPointerException.
     */
    public Boolean isLoyaltyCard() {
        return isLoyaltyCard;
    }

    public void setIsLoyaltyCard(Boolean isLoyaltyCard) {
        this.isLoyaltyCard = isLoyaltyCard;
    }

	public boolean isEasyOrder() {
		return isEasyOrder;
	}

	public void setIsEasyOrder(boolean easyOrderEnabled) {
		this.isEasyOrder = easyOrderEnabled;
	}

	public boolean isCatering() {
		return catering;
	}

	public void setCatering(boolean catering) {
		this.catering = catering;
	}

    public boolean isGuestCheckoutEnabled() {
        return isGuestCheckoutEnabled;
    }

    public void setIsGuestCheckoutEnabled(boolean isGuestCheckoutEnabled) {
        this.isGuestCheckoutEnabled = isGuestCheckoutEnabled;
    }

	public GiftCard getGiftCard() {
		return giftCard;
	}

	public void setGiftCard(GiftCard giftCard) {
		this.giftCard = giftCard;
	}

    /**
     * Null and empty are different states here, and both survive parcelling.
     */
    public List<String> getLanguagesSupported() {
        return languagesSupported;
    }

    public void setLanguagesSupported(List<String> languagesSupported) {
        this.languagesSupported = languagesSupported;
    }

    public CustomCatalog getCustomCatalog() {
        return customCatalog;
    }

    public void setCustomCatalog(CustomCatalog customCatalog) {
        this.customCatalog = customCatalog;
    }

    public OrderTypeLabels getOrderTypeLabels() {
        return orderTypeLabels;
    }

    public void setOrderTypeLabels(OrderTypeLabels orderTypeLabels) {
        this.orderTypeLabels = orderTypeLabels;
    }

    public TipPercentages getTipPercentages() {
        return tipPercentages;
    }

    public void setTipPercentages(TipPercentages tipPercentages) {
        this.tipPercentages = tipPercentages;
    }

    public SignUpPreferenceInfo getSignUpPreferenceInfo() {
        return signUpPreferenceInfo;
    }

    public void setSignUpPreferenceInfo(SignUpPreferenceInfo signUpPreferenceInfo) {
        this.signUpPreferenceInfo = signUpPreferenceInfo;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public void setClientConfig(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    public boolean isHideCustomization() {
        return hideCustomization;
    }

    public void setHideCustomization(boolean hideCustomization) {
        this.hideCustomization = hideCustomization;
    }

    public boolean isShowOrderInstructions() {
        return showOrderInstructions;
    }

    public void setShowOrderInstructions(boolean showOrderInstructions) {
        this.showOrderInstructions = showOrderInstructions;
    }

	public boolean isDeliveryExternalLinksEnabled() {
		return deliveryExternalLinksEnabled;
	}

	public void setDeliveryExternalLinksEnabled(boolean deliveryExternalLinksEnabled) {
		this.deliveryExternalLinksEnabled = deliveryExternalLinksEnabled;
	}

	public String getDefaultSelectedDineIn() {
		return defaultSelectedDineIn;
	}

	public void setDefaultSelectedDineIn(String defaultSelectedDineIn) {
		this.defaultSelectedDineIn = defaultSelectedDineIn;
	}

    public String getLoyaltyCardCodeType() {
        return loyaltyCardCodeType;
    }

    public void setLoyaltyCardCodeType(String loyaltyCardCodeType) {
        this.loyaltyCardCodeType = loyaltyCardCodeType;
    }

    public boolean isShowOrderHistoryTitleInHomePage() {
        return showOrderHistoryTitleInHomePage;
    }

    public void setShowOrderHistoryTitleInHomePage(boolean showOrderHistoryTitleInHomePage) {
        this.showOrderHistoryTitleInHomePage = showOrderHistoryTitleInHomePage;
    }

    public boolean isSignUpPreferenceDisabled() {
        return signUpPreferenceDisabled;
    }

    public void setSignUpPreferenceDisabled(boolean signUpPreferenceDisabled) {
        this.signUpPreferenceDisabled = signUpPreferenceDisabled;
    }

    /**
     * May be null after a setter call or when Jackson finds no such key, but a copy rebuilt from a
     * Parcel always holds a map.
     */
    public Map<String, String> getOrderHistoryTitle() {
        return orderHistoryTitle;
    }

    public void setOrderHistoryTitle(Map<String, String> orderHistoryTitle) {
        this.orderHistoryTitle = orderHistoryTitle;
    }

	public int getGeoCodingType() {
		return geoCodingType;
	}

	public void setGeoCodingType(int geoCodingType) {
		this.geoCodingType = geoCodingType;
	}

	public boolean isRecommendationsEnabled() {
		return recommendationsEnabled;
	}

	public void setRecommendationsEnabled(boolean recommendationsEnabled) {
		this.recommendationsEnabled = recommendationsEnabled;
	}

	public Recaptcha getRecaptcha() {
		return recaptcha;
	}

	public void setRecaptcha(Recaptcha recaptcha) {
		this.recaptcha = recaptcha;
	}

	/**
	 * Android uses this to rebuild instances from a Parcel through the public constructor;
	 * newArray only allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<AppConfigResponse> CREATOR = new Parcelable.Creator<AppConfigResponse>() {
        public AppConfigResponse createFromParcel(Parcel in) {
            return new AppConfigResponse(in);
        }

        public AppConfigResponse[] newArray(int size) {
            return new AppConfigResponse[size];
        }
    };

}
