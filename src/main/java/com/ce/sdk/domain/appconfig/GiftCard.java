/*
 * Gift-card settings made of six feature switches, a default location and merchant, amount limits
 * kept as strings, five string lists and a QR-code flag. Jackson fills it from JSON through the
 * no-argument constructor and setters, ignoring unknown properties, and it is passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor share one
 * positional layout: six ints for the switches, four strings, five blocks of a presence byte plus
 * a list, then one int for hideQrCode. Adding a field on one side only shifts every later read.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCard implements Parcelable {
	/**
	 * Android unparcels through this static field, which calls the private Parcel constructor.
	 */
	public static final Creator<GiftCard> CREATOR = new Creator<GiftCard>() {
		@Override
		public GiftCard createFromParcel(Parcel source) {
			return new GiftCard(source);
		}

		@Override
		public GiftCard[] newArray(int size) {
			return new GiftCard[size];
		}
	};
    private boolean isActive;
    private boolean purchaseNewGiftCard;
    private boolean addGiftCardToWallet;
    private boolean reloadGiftCard;
    private boolean purchaseWithGiftCard;
    private boolean securityCodeEnabled;
    private String defaultLocation;
    private String defaultMerchant;
    /**
     * Amounts are held as strings, not numbers, and this class does no parsing or range checking
     * of them.
     */
    private String minAmount;
    private String maxAmount;
    private List<String> giftCardTitle;
    private List<String> cardDetails;
    private List<String> walletOrder;
    private List<String> selectableAmount;
    private List<String> giftCardHeader;

    private boolean hideQrCode;

    public GiftCard() {
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean here is written inverted as an int, 0 for true and 1 for false, and the
		// constructor reads 0 as true. So isActive=true and purchaseNewGiftCard=false give ints 0
		// and 1, which read back as true and false.
		dest.writeInt(isActive?0:1);
		dest.writeInt(purchaseNewGiftCard?0:1);
		dest.writeInt(addGiftCardToWallet?0:1);
		dest.writeInt(reloadGiftCard?0:1);
		dest.writeInt(purchaseWithGiftCard?0:1);
		dest.writeInt(securityCodeEnabled?0:1);
		// writeString also carries null, so null strings come back as null.
		dest.writeString(defaultLocation);
		dest.writeString(defaultMerchant);
		dest.writeString(minAmount);
		dest.writeString(maxAmount);
		// Each list is preceded by a presence byte, 0x00 for null, or 0x01 followed by the list,
		// which keeps null distinct from an empty list after a round trip.
		if (giftCardTitle == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(giftCardTitle);
		}
		if (cardDetails == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(cardDetails);
		}
		if (walletOrder == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(walletOrder);
		}
		if (selectableAmount == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(selectableAmount);
		}
		if (giftCardHeader == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(giftCardHeader);
		}
		// hideQrCode is written last and read last, after all five list blocks.
		dest.writeInt(hideQrCode?0:1);
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Each present list is created as a new
	 * ArrayList and filled by readList, which uses the String class loader for the elements.
	 */
	private GiftCard(Parcel in) {
		this.isActive = in.readInt()==0;
		this.purchaseNewGiftCard = in.readInt()==0;
		this.addGiftCardToWallet = in.readInt()==0;
		this.reloadGiftCard = in.readInt()==0;
		this.purchaseWithGiftCard = in.readInt()==0;
		this.securityCodeEnabled = in.readInt()==0;

		this.defaultLocation = in.readString();
		this.defaultMerchant = in.readString();
		this.minAmount = in.readString();
		this.maxAmount = in.readString();
		// Any byte other than 0x01 is taken to mean the list is absent.
		if (in.readByte() == 0x01) {
			this.giftCardTitle = new ArrayList<String>();
			in.readList(this.giftCardTitle, String.class.getClassLoader());
		} else {
			this.giftCardTitle = null;
		}
		if (in.readByte() == 0x01) {
			this.cardDetails = new ArrayList<String>();
			in.readList(this.cardDetails, String.class.getClassLoader());
		} else {
			this.cardDetails = null;
		}
		if (in.readByte() == 0x01) {
			this.walletOrder = new ArrayList<String>();
			in.readList(this.walletOrder, String.class.getClassLoader());
		} else {
			this.walletOrder = null;
		}

		if (in.readByte() == 0x01) {
			this.selectableAmount = new ArrayList<String>();
			in.readList(this.selectableAmount, String.class.getClassLoader());
		} else {
			this.selectableAmount = null;
		}

		if (in.readByte() == 0x01) {
			this.giftCardHeader = new ArrayList<String>();
			in.readList(this.giftCardHeader, String.class.getClassLoader());
		} else {
			this.giftCardHeader = null;
		}

		// Uses the same inverted encoding as the six switches, so 0 means true.
		this.hideQrCode = in.readInt()==0;
	}

	public boolean isIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isPurchaseNewGiftCard() {
		return purchaseNewGiftCard;
	}

	public void setPurchaseNewGiftCard(boolean purchaseNewGiftCard) {
		this.purchaseNewGiftCard = purchaseNewGiftCard;
	}

	public boolean isAddGiftCardToWallet() {
		return addGiftCardToWallet;
	}

	public void setAddGiftCardToWallet(boolean addGiftCardToWallet) {
		this.addGiftCardToWallet = addGiftCardToWallet;
	}

	public boolean isReloadGiftCard() {
		return reloadGiftCard;
	}

	public void setReloadGiftCard(boolean reloadGiftCard) {
		this.reloadGiftCard = reloadGiftCard;
	}

	public boolean isPurchaseWithGiftCard() {
		return purchaseWithGiftCard;
	}

	public void setPurchaseWithGiftCard(boolean purchaseWithGiftCard) {
		this.purchaseWithGiftCard = purchaseWithGiftCard;
	}

	public boolean isSecurityCodeEnabled() {
		return securityCodeEnabled;
	}

	public void setSecurityCodeEnabled(boolean securityCodeEnabled) {
		this.securityCodeEnabled = securityCodeEnabled;
	}

	public List<String> getGiftCardTitle() {
		return giftCardTitle;
	}

	public void setGiftCardTitle(List<String> giftCardTitle) {
		this.giftCardTitle = giftCardTitle;
	}

	public String getDefaultLocation() {
		return defaultLocation;
	}

	public String getDefaultMerchant() {
		return defaultMerchant;
	}

	public void setDefaultMerchant(String defaultMerchant) {
		this.defaultMerchant = defaultMerchant;
	}

	public void setDefaultLocation(String defaultLocation) {
		this.defaultLocation = defaultLocation;
	}

	public List<String> getCardDetails() {
		return cardDetails;
	}

	public void setCardDetails(List<String> cardDetails) {
		this.cardDetails = cardDetails;
	}

	public List<String> getWalletOrder() {
		return walletOrder;
	}

	public void setWalletOrder(List<String> walletOrder) {
		this.walletOrder = walletOrder;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}

	public String getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(String maxAmount) {
		this.maxAmount = maxAmount;
	}

	public List<String> getSelectableAmount() {
		return selectableAmount;
	}

	public void setSelectableAmount(List<String> selectableAmount) {
		this.selectableAmount = selectableAmount;
	}

    public boolean isHideQrCode() {
        return hideQrCode;
    }

	public List<String> getGiftCardHeader() {
		return giftCardHeader;
	}

	/**
	 * No file descriptors are written, so this returns 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
