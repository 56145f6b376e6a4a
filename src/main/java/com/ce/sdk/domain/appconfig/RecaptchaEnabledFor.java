/*
 * Four switches, login, createAccount, payment and addGiftCard, read from JSON by Jackson and
 * written inside Recaptcha's parcel as one byte each.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecaptchaEnabledFor implements Parcelable {
    /**
     * Recaptcha's Parcel constructor reaches this through readParcelable with this class's loader.
     */
    public static final Creator<RecaptchaEnabledFor> CREATOR = new Creator<RecaptchaEnabledFor>() {
        @Override
        public RecaptchaEnabledFor createFromParcel(Parcel source) {
            return new RecaptchaEnabledFor(source);
        }

        @Override
        public RecaptchaEnabledFor[] newArray(int size) {
            return new RecaptchaEnabledFor[size];
        }
    };
    private boolean login;
    private boolean createAccount;
    private boolean payment;
    private boolean addGiftCard;

    /**
     * Reads the four bytes in the order writeToParcel writes them, and any nonzero byte counts as
     * true. Reordering either side would swap flags, for example login with payment.
     */
    protected RecaptchaEnabledFor(Parcel in) {
        this.login = in.readByte() != 0;
        this.createAccount = in.readByte() != 0;
        this.payment = in.readByte() != 0;
        this.addGiftCard = in.readByte() != 0;
    }

    public RecaptchaEnabledFor() {
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each flag is one byte, 1 for true and 0 for false. So login=true, createAccount=false,
		// payment=false, addGiftCard=true is written as 1, 0, 0, 1.
		dest.writeByte((byte) (this.login ? 1 : 0));
		dest.writeByte((byte) (this.createAccount ? 1 : 0));
		dest.writeByte((byte) (this.payment ? 1 : 0));
		dest.writeByte((byte) (this.addGiftCard ? 1 : 0));
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isCreateAccount() {
		return createAccount;
	}

	public void setCreateAccount(boolean createAccount) {
		this.createAccount = createAccount;
	}

	public boolean isPayment() {
		return payment;
	}

	public void setPayment(boolean payment) {
		this.payment = payment;
	}

	public boolean isAddGiftCard() {
		return addGiftCard;
	}

	public void setAddGiftCard(boolean addGiftCard) {
		this.addGiftCard = addGiftCard;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
