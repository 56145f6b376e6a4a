package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * POJO class to represent distributed Offer Status Update Request Object
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferStatusUpdateRequest implements Parcelable {

    /**
     * Distributed offer Identifier
     */
    private String distributedOfferId;

    /**
     * Distributed offer code
     */
    private String distributedOfferCode;
    
    /**
     * redeem Status
     */
    private String redeemStatus;

    
    

    /**
     * @param distributedOfferId
     * @param distributedOfferCode
     * @param redeemStatus
     */
    public DistributedOfferStatusUpdateRequest( String distributedOfferId,
            String distributedOfferCode, String redeemStatus )
    {
        this.distributedOfferId = distributedOfferId;
        this.distributedOfferCode = distributedOfferCode;
        this.redeemStatus = redeemStatus;
    }

    /**
     * @param distributedOfferId
     * @param redeemStatus
     */
    public DistributedOfferStatusUpdateRequest( String distributedOfferId,
            String redeemStatus )
    {
        this.distributedOfferId = distributedOfferId;
        this.redeemStatus = redeemStatus;
    }

    /**
     * Parcel constructor
     * 
     * @param parcel
     */
    public DistributedOfferStatusUpdateRequest( Parcel parcel )
    {

        distributedOfferId = parcel.readString();
        distributedOfferCode = parcel.readString();
        redeemStatus = parcel.readString();

    }

    /**
     * @return the distributedOfferId
     */
    public String getDistributedOfferId()
    {
        return distributedOfferId;
    }

    /**
     * @param distributedOfferId
     *            the distributedOfferId to set
     */
    public void setDistributedOfferId( String distributedOfferId )
    {
        this.distributedOfferId = distributedOfferId;
    }

    /**
     * @return the distributedOfferCode
     */
    public String getDistributedOfferCode()
    {
        return distributedOfferCode;
    }

    /**
     * @param distributedOfferCode
     *            the distributedOfferCode to set
     */
    public void setDistributedOfferCode( String distributedOfferCode )
    {
        this.distributedOfferCode = distributedOfferCode;
    }

    /**
     * @return the redeemStatus
     */
    public String getRedeemStatus()
    {
        return redeemStatus;
    }

    /**
     * @param redeemStatus
     *            the redeemStatus to set
     */
    public void setRedeemStatus( String redeemStatus )
    {
        this.redeemStatus = redeemStatus;
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "DistributedOfferStatusUpdateRequest [distributedOfferId::"
                + distributedOfferId + ", distributedOfferCode="
                + distributedOfferCode + ", redeemStatus=" + redeemStatus + "]";
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel( Parcel dest, int flags )
    {

    	dest.writeString ( distributedOfferId );
    	dest.writeString ( distributedOfferCode );
    	dest.writeString ( redeemStatus );

    }

    /**
     * Creator to create Parcel for Distributed Offer Domain
     */
    public static final Parcelable.Creator< DistributedOfferStatusUpdateRequest > CREATOR = new Parcelable.Creator< DistributedOfferStatusUpdateRequest >()
    {
        @Override
        public DistributedOfferStatusUpdateRequest createFromParcel(
                Parcel parcel )
        {
            return new DistributedOfferStatusUpdateRequest( parcel );
        }

        @Override
        public DistributedOfferStatusUpdateRequest[] newArray( int size )
        {
            return new DistributedOfferStatusUpdateRequest[ size ];
        }
    };

}
