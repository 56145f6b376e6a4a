package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * POJO class to represent distributed Offer Request domain
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferRequest implements Parcelable
{

	/**
	 * Distributed Offer Identifier
	 */
	private String distributedOfferID;
	/**
	 * Language Code
	 */
	private String languageCode;

	

	/**
	 * Constructor
	 * 
	 * @param distributedOfferID
	 * @param languageCode
	 */
	public DistributedOfferRequest( String distributedOfferID,
			String languageCode )
	{
		this.distributedOfferID = distributedOfferID;
		this.languageCode = languageCode;
	}

	/**
	 * Parcel constructor
	 * 
	 * @param parcel
	 */
	public DistributedOfferRequest( Parcel parcel )
	{
		distributedOfferID = parcel.readString();
		languageCode = parcel.readString();

	}

	/**
	 * @return the distributedOfferID
	 */
	public String getDistributedOfferID()
	{
		return distributedOfferID;
	}

	/**
	 * @param distributedOfferID
	 *            the distributedOfferID to set
	 */
	public void setDistributedOfferID( String distributedOfferID )
	{
		this.distributedOfferID = distributedOfferID;
	}

	/**
	 * @return the languageCode
	 */
	public String getLanguageCode()
	{
		return languageCode;
	}

	/**
	 * @param languageCode
	 *            the languageCode to set
	 */
	public void setLanguageCode( String languageCode )
	{
		this.languageCode = languageCode;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "DistributedOfferRequest [distributedOfferID::"
				+ distributedOfferID + ", languageCode::" + languageCode + "]";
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

		dest.writeString( distributedOfferID );
		dest.writeString( languageCode );
	}

	/**
	 * Creator to create Parcel for Distributed Offer Domain
	 */
	public static final Parcelable.Creator< DistributedOfferRequest > CREATOR = new Parcelable.Creator< DistributedOfferRequest >()
	{
		@Override
		public DistributedOfferRequest createFromParcel( Parcel parcel )
		{
			return new DistributedOfferRequest( parcel );
		}

		@Override
		public DistributedOfferRequest[] newArray( int size )
		{
			return new DistributedOfferRequest[ size ];
		}
	};

}
