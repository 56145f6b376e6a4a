/*
 * Holds one distributed offer, which Jackson fills from JSON while ignoring unknown properties,
 * and lets it move between Android components as a Parcelable. writeToParcel writes twenty string
 * fields, the two boolean flags, redeemType and the purchase types in one fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Purchase types cross
 * the parcel as a list of name strings and become PurchaseType values again on read. The other
 * methods are plain accessors and a toString for logging.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO class to represent distributed Offer Response Objects
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferResponse implements Parcelable{
	
	/**
	 * Distributed Offer Identification
	 */
	private String distributedOfferId;
	/**
	 * Offer Identification
	 */
	private String offerId;
	/**
	 * Client Identification
	 */
	private String clientId;
	/**
	 * Merchant Identification
	 */
	private String merchantId;
	/**
	 * Offer Code
	 */
	private String offerCode;
	/**
	 * Offer Code Form
	 */
	private String codeFormat;
	/**
	 * Offer Reward Type
	 */
	private String rewardType;
	/**
	 * Reward Value
	 */
	private String reward;
	/**
	 * Offer Cost Type
	 */
	private String offerCostType;
	/**
	 * Offer Cost
	 */
	private String offerCost;
	/**
	 * Language Code
	 */
	private String languageCode;
	/**
	 * Offer Title
	 */
	private String title;
	/**
	 * Short Description of the Offer
	 */
	private String shortDescription;
	/**
	 * Long Description of the Offer
	 */
	private String longDescription;
	/**
	 * Small Image
	 */	
	private String smallImage;
	/**
	 * Medium Image
	 */
	private String mediumImage;
	/**
	 * Offer Status
	 */
	private String status;
	/**
	 * Offer Redemption End Date
	 */
	private String redemptionEndDate;
	/**
	 * Offer Distributed Date
	 */
	private String distributedDate;
	/**
	 * Offer Updated Date
	 */
	private String updatedDate;
	/**
	 * Indicate loyal customers
	 */
	private boolean loyaltyOffer;
	/**
	 * Redeem Type
	 */
	public String redeemType;


	
	/**
	 * Indicate universal users
	 */
	public boolean universalOffer;

	/**
	 * Purchase types
	 */
	private List<PurchaseType> purchaseTypes = new ArrayList<>();
	
	/**
	 * Default Constructor
	 */
	public DistributedOfferResponse(){
		// Empty constructor
	}
	
	/**
	 * Parcel constructor
	 * 
	 * @param parcel
	 */
	public DistributedOfferResponse( Parcel parcel )
	{

		// Each read here must match a write in writeToParcel, one for one and in the same order. A
		// Parcel stores no field names, so moving, adding or dropping a read without the matching
		// write shifts every later value into the wrong field.
		distributedOfferId = parcel.readString();
		offerId = parcel.readString();
		clientId = parcel.readString();
		merchantId = parcel.readString();
		offerCode = parcel.readString();
		codeFormat = parcel.readString();
		rewardType = parcel.readString();
		reward = parcel.readString();
		offerCostType = parcel.readString();
		offerCost = parcel.readString();
		languageCode = parcel.readString();
		title = parcel.readString();
		shortDescription = parcel.readString();
		longDescription = parcel.readString();
		smallImage = parcel.readString();
		mediumImage = parcel.readString();
		status = parcel.readString();
		redemptionEndDate = parcel.readString();
		distributedDate = parcel.readString();
		updatedDate = parcel.readString();
		// Booleans travel as single bytes, written as 1 or 0. Any nonzero byte reads back as true.
		loyaltyOffer = parcel.readByte() != 0;
		// universalOffer is the second flag byte. Swapping these two reads would exchange the
		// flags without any error.
		universalOffer = parcel.readByte() != 0;
		// redeemType is read after the two flag bytes, not with the other strings, because
		// writeToParcel writes it in that place.
		redeemType = parcel.readString();

		// Purchase Types
		List<String> purchaseTypesString = new ArrayList<>();
		// readList fills the given list in place. The class loader is null here, and the entries
		// are the plain strings that writeToParcel wrote.
		parcel.readList(purchaseTypesString, null);
		// The field gets a new list, so after unparcelling it is never null. A null list on the
		// sending side was written as an empty one.
		purchaseTypes = new ArrayList<>();
		for (String purchaseTypes : purchaseTypesString) {
			// The loop variable has the same name as the field, so this. is needed to reach the
			// field. Each stored name string is turned back into its value with
			// PurchaseType.valueOf.
			this.purchaseTypes.add(PurchaseType.valueOf(purchaseTypes));
		}

	}

	
	/**
	 * @return loyaltyOffer
	 */
	public boolean isLoyaltyOffer()
	{
		return loyaltyOffer;
	}

	/**
	 * Set loyaltyOffer
	 * @param loyaltyOffer
	 */
	public void setLoyaltyOffer( boolean loyaltyOffer )
	{
		this.loyaltyOffer = loyaltyOffer;
	}

	/**
	 * @return offerId
	 */
	public String getOfferId()
	{
		return offerId;
	}


	/**
	 * @param offerId
	 */
	public void setOfferId( String offerId )
	{
		this.offerId = offerId;
	}

    
    /**
     * @return clientId
     */
    public String getClientId()
    {
        return clientId;
    }

    
    /**
     * @param clientId
     */
    public void setClientId( String clientId )
    {
        this.clientId = clientId;
    }


    /**
     * @return offerCode
     */
    public String getOfferCode()
    {
        return offerCode;
    }

    
    /**
     * @param offerCode
     */
    public void setOfferCode( String offerCode )
    {
        this.offerCode = offerCode;
    }

    
    /**
     * @return codeFormat
     */
    public String getCodeFormat()
    {
        return codeFormat;
    }

    
    /**
     * @param codeFormat
     */
    public void setCodeFormat( String codeFormat )
    {
        this.codeFormat = codeFormat;
    }

    
    /**
     * @return rewardType
     */
    public String getRewardType()
    {
        return rewardType;
    }

    
    /**
     * @param rewardType
     */
    public void setRewardType( String rewardType )
    {
        this.rewardType = rewardType;
    }

    
    /**
     * @return reward
     */
    public String getReward()
    {
        return reward;
    }

    
    /**
     * @param reward
     */
    public void setReward( String reward )
    {
        this.reward = reward;
    }

    
    /**
     * @return offerCostType
     */
    public String getOfferCostType()
    {
        return offerCostType;
    }

    
    /**
     * @param offerCostType
     */
    public void setOfferCostType( String offerCostType )
    {
        this.offerCostType = offerCostType;
    }

    
    /**
     * @return offerCost
     */
    public String getOfferCost()
    {
        return offerCost;
    }

    
    /**
     * @param offerCost
     */
    public void setOfferCost( String offerCost )
    {
        this.offerCost = offerCost;
    }

    
    /**
     * @return redemptionEndDate
     */
    public String getRedemptionEndDate()
    {
        return redemptionEndDate;
    }

    
    /**
     * @param redemptionEndDate
     */
    public void setRedemptionEndDate( String redemptionEndDate )
    {
        this.redemptionEndDate = redemptionEndDate;
    }

    
    /**
     * @return distributedOfferId
     */
    public String getDistributedOfferId()
    {
        return distributedOfferId;
    }

    
    /**
     * @param distributedOfferId
     */
    public void setDistributedOfferId( String distributedOfferId )
    {
        this.distributedOfferId = distributedOfferId;
    }

    
    /**
     * @return merchantId
     */
    public String getMerchantId()
    {
        return merchantId;
    }

    
    /**
     * @param merchantId
     */
    public void setMerchantId( String merchantId )
    {
        this.merchantId = merchantId;
    }

    
    /**
     * @return languageCode
     */
    public String getLanguageCode()
    {
        return languageCode;
    }


    /**
     * @param languageCode
     */
    public void setLanguageCode( String languageCode )
    {
        this.languageCode = languageCode;
    }


    /**
     * @return title
     */
    public String getTitle()
    {
        return title;
    }


    /**
     * @param title
     */
    public void setTitle( String title )
    {
        this.title = title;
    }


    /**
     * @return shortDescription
     */
    public String getShortDescription()
    {
        return shortDescription;
    }


    /**
     * @param shortDescription
     */
    public void setShortDescription( String shortDescription )
    {
        this.shortDescription = shortDescription;
    }


    /**
     * @return longDescription
     */
    public String getLongDescription()
    {
        return longDescription;
    }


    /**
     * @param longDescription
     */
    public void setLongDescription( String longDescription )
    {
        this.longDescription = longDescription;
    }


    /**
     * @return smallImage
     */
    public String getSmallImage()
    {
        return smallImage;
    }


    /**
     * @param smallImage
     */
    public void setSmallImage( String smallImage )
    {
        this.smallImage = smallImage;
    }


    /**
     * @return mediumImage
     */
    public String getMediumImage()
    {
        return mediumImage;
    }


    /**
     * @param mediumImage
     */
    public void setMediumImage( String mediumImage )
    {
        this.mediumImage = mediumImage;
    }


    /**
     * @return status
     */
    public String getStatus()
    {
        return status;
    }


    /**
     * @param status
     */
    public void setStatus( String status )
    {
        this.status = status;
    }


    /**
     * @return distributedDate
     */
    public String getDistributedDate()
    {
        return distributedDate;
    }


    /**
     * @param distributedDate
     */
    public void setDistributedDate( String distributedDate )
    {
        this.distributedDate = distributedDate;
    }


    /**
     * @return updatedDate
     */
    public String getUpdatedDate()
    {
        return updatedDate;
    }


    /**
     * @param updatedDate
     */
    public void setUpdatedDate( String updatedDate )
    {
        this.updatedDate = updatedDate;
    }


	/**
	 * Universal Offer
	 *
	 * @return universalOffer
	 */
	public boolean isUniversalOffer() {
		return universalOffer;
	}

	/**
	 * Universal Offer flag
	 *
	 * @param universalOffer
	 */
	public void setUniversalOffer(boolean universalOffer) {
		this.universalOffer = universalOffer;
	}

	/**
	 * Get the redeemType
	 *
	 * @return redeemType
	 */
	public String getRedeemType() {
		return redeemType;
	}

	/**
	 * Set the redeemType
	 *
	 * @param localRedeemType
	 */
	public void setRedeemType(String localRedeemType) {
		this.redeemType = localRedeemType;
	}

	/**
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Prints every scalar field but gives purchaseTypes only as a count. A null list prints as
        // 0, so toString does not fail on it.
        return "DistributedMessageResponse [distributedMessageID::" + distributedOfferId + ", offerId::"+ offerId
                + ", clientId::"+clientId + ", merchantId::"+merchantId + ", offerCode::"+offerCode + ", codeFormat::"
                + codeFormat + ", rewardType::" + rewardType + ", reward::" + reward + ", offerCostType::" + offerCostType + ", offerCost::" +
                        offerCost + ", languageCode::" + languageCode +  "title::" + title  + ", shortDescription::" + shortDescription 
                        + ", longDescription::" + longDescription + ", smallImage::" + smallImage + ", mediumImage::" + mediumImage 
                        + ", status::" + status + ", redemptionEndDate::" + redemptionEndDate + ", distributedDate::" + distributedDate 
                        + ", updatedDate::" + updatedDate + ", loyaltyOffer::" + loyaltyOffer + ", universalOffer::" + universalOffer + ", redeemType::" + redeemType
				+ ", purchaseTypes:" + (purchaseTypes != null ? purchaseTypes.size() : "0") + "]";
    }

	/**
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents()
    {
        // Returns 0 because nothing that writeToParcel writes is a file descriptor.
        return 0;
    }

    /**
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel( Parcel dest, int flags )
    {	
    	// Fields are written in exactly the order the Parcel constructor reads them. Any change
    	// here needs the same change there.
    	dest.writeString ( distributedOfferId );
    	dest.writeString ( offerId );
    	dest.writeString ( clientId );
    	dest.writeString ( merchantId );
    	dest.writeString ( offerCode );
    	dest.writeString ( codeFormat );
    	dest.writeString ( rewardType );
    	dest.writeString ( reward );
    	dest.writeString ( offerCostType );
    	dest.writeString ( offerCost );
    	dest.writeString ( languageCode );
    	dest.writeString ( title );
    	dest.writeString ( shortDescription );
    	dest.writeString ( longDescription );
    	dest.writeString ( smallImage );
    	dest.writeString ( mediumImage );
    	dest.writeString ( status );
    	dest.writeString ( redemptionEndDate );
    	dest.writeString ( distributedDate );
    	dest.writeString ( updatedDate );
		// Each flag becomes one byte, 1 for true and 0 for false, which readByte() != 0 turns back
		// into the boolean.
		dest.writeByte((byte) (loyaltyOffer ? 1 : 0));
		dest.writeByte((byte) (universalOffer ? 1 : 0));
		// redeemType goes after the two flag bytes and must stay there to match the read side.
		dest.writeString ( redeemType );

		// Purchase Types
		List<String> purchaseTypesString = new ArrayList<>();
		// A null purchaseTypes is walked as an empty list. Writing never dereferences null, and
		// the receiver gets an empty list.
		for (PurchaseType purchaseType : purchaseTypes != null ? purchaseTypes : new ArrayList<PurchaseType>()) {
			// Only the name of each value is written, which keeps the parcel to plain strings that
			// readList can rebuild without a class loader.
			purchaseTypesString.add(purchaseType.name());
		}
		// writeList writes the list size and then each entry. An empty list still writes a size of
		// zero, which the reader expects.
		dest.writeList(purchaseTypesString);

	}
    
    /**
     * Creator to create Parcel for Distributed Offer Domain
     */
    public static final Parcelable.Creator<DistributedOfferResponse> CREATOR = new Creator<DistributedOfferResponse>()
    {
        
        // Android finds this creator through the public static CREATOR field when it rebuilds a
        // DistributedOfferResponse, for example from a Bundle or Intent extra.
        @Override
        public DistributedOfferResponse createFromParcel( Parcel parcel )
        {
            // Passes the work to the Parcel constructor, which reads the fields in write order.
            return new DistributedOfferResponse( parcel );
        }

        
        @Override
        public DistributedOfferResponse[] newArray( int size )
        {
            // The framework fills this array; every entry starts out null.
            return new DistributedOfferResponse[size];
        }

    };

	public List<PurchaseType> getPurchaseTypes() {
		// Returns the stored list itself, not a copy. A caller's changes alter this object and
		// what writeToParcel writes later.
		return purchaseTypes;
	}

	public void setPurchaseTypes(List<PurchaseType> purchaseTypes) {
		// Accepts null. toString and writeToParcel both treat a null list as empty, and a later
		// unparcel yields an empty list.
		this.purchaseTypes = purchaseTypes;
	}

}
