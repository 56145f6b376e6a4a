package com.ce.sdk.domain.Offers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * POJO class to represent distributed Offer Redeem Request domain
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferRedeemRequest implements Parcelable
{

	/**
	 * Transaction date
	 */
	private String transactionDate;
	/**
	 * Longitude of location
	 */
	private String longitude;
	/**
	 * Latitude of location
	 */
	private String latitude;
	/**
	 * Local Date Time of location
	 */
	private String localDateTime;
	/**
	 * Distributed Offer Identifier
	 */
	private String distributedOfferId;
	/**
	 * QR Code
	 */
	private String qrCodeValue;
	/**
	 * Events
	 */
	private HashMap< String, ArrayList< String > > events;

	/**
	 * @param latitude
	 * @param longitude
	 * @param localDateTime
	 * @param events
	 */
	public DistributedOfferRedeemRequest( String latitude, String longitude,
			String localDateTime, HashMap< String, ArrayList< String >> events )
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.localDateTime = localDateTime;
		this.events = events;
	}

	/**
	 * @param transactionDate
	 * @param latitude
	 * @param longitude
	 * @param distributedOfferId
	 * @param qrCodeValue
	 * @param events
	 */
	public DistributedOfferRedeemRequest( String transactionDate,
			String latitude, String longitude, String distributedOfferId,
			String qrCodeValue, HashMap< String, ArrayList< String >> events )
	{
		this.transactionDate = transactionDate;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distributedOfferId = distributedOfferId;
		this.qrCodeValue = qrCodeValue;
		this.events = events;
	}

	/**
	 * @param transactionDate
	 * @param events
	 */
	public DistributedOfferRedeemRequest( String transactionDate,
			HashMap< String, ArrayList< String >> events )
	{
		this.transactionDate = transactionDate;
		this.events = events;
	}

	/**
	 * Parcel constructor
	 * 
	 * @param parcel
	 */
	public DistributedOfferRedeemRequest( Parcel parcel )
	{

		transactionDate = parcel.readString();
		longitude = parcel.readString();
		latitude = parcel.readString();
		localDateTime = parcel.readString();
		distributedOfferId = parcel.readString();
		qrCodeValue = parcel.readString();

		Bundle eventBundle = parcel.readBundle();

		events = ( HashMap< String, ArrayList< String >> ) eventBundle
				.getSerializable( "events" );

	}

	/**
	 * @return the qrCodeValue
	 */
	public String getQrCodeValue()
	{
		return qrCodeValue;
	}

	/**
	 * @param qrCodeValue
	 *            the qrCodeValue to set
	 */
	public void setQrCodeValue( String qrCodeValue )
	{
		this.qrCodeValue = qrCodeValue;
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
	 * @return the localDateTime
	 */
	public String getLocalDateTime()
	{
		return localDateTime;
	}

	/**
	 * @param localTime
	 *            the localDateTime to set
	 */
	public void setLocalDateTime( String localTime )
	{
		this.localDateTime = localTime;
	}

	/**
	 * @return the transactionDate
	 */
	public String getTransactionDate()
	{
		return transactionDate;
	}

	/**
	 * @param transactionDate
	 *            the transactionDate to set
	 */
	public void setTransactionDate( String transactionDate )
	{
		this.transactionDate = transactionDate;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude()
	{
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude( String latitude )
	{
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude()
	{
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude( String longitude )
	{
		this.longitude = longitude;
	}

	/**
	 * @return the events
	 */
	public HashMap< String, ArrayList< String >> getEvents()
	{
		return events;
	}

	/**
	 * @param events
	 *            the events to set
	 */
	public void setEvents( HashMap< String, ArrayList< String >> events )
	{
		this.events = events;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "DistributedOfferRedeemRequest [transactionDate::"
				+ transactionDate + ", longitude::" + longitude + ", latitude::"
				+ latitude + ", localDateTime::" + localDateTime
				+ ", distributedOfferId::" + distributedOfferId
				+ ", qrCodeValue::" + qrCodeValue + "]";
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

		dest.writeString( transactionDate );
		dest.writeString( longitude );
		dest.writeString( latitude );
		dest.writeString( localDateTime );
		dest.writeString( distributedOfferId );
		dest.writeString( qrCodeValue );

		Bundle eventBundle = new Bundle();
		eventBundle.putSerializable( "events", events );

		dest.writeBundle( eventBundle );

	}

	/**
	 * Creator to create Parcel for Distributed Offer Domain
	 */
	public static final Parcelable.Creator< DistributedOfferRedeemRequest > CREATOR = new Parcelable.Creator< DistributedOfferRedeemRequest >()
	{
		@Override
		public DistributedOfferRedeemRequest createFromParcel( Parcel parcel )
		{
			return new DistributedOfferRedeemRequest( parcel );
		}

		@Override
		public DistributedOfferRedeemRequest[] newArray( int size )
		{
			return new DistributedOfferRedeemRequest[ size ];
		}
	};

}
