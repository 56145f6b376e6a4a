package com.ce.sdk.domain.stores;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class serves as the request object to the app
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresRequest implements Parcelable {

	private Paging paging;
	private Location location;
	private int radius;
	private boolean isCatering=false;
	private boolean isMenuBrowsing=false;

	protected StoresRequest() {
		// to read from parcel
	}

	/**
	 * Full constructor
	 * 
	 * @param paging
	 *            the paging object
	 * @param location
	 *            the location object
	 * @param radius
	 *            the radius of stores to search
	 */
	public StoresRequest(Paging paging, Location location, int radius, boolean isCatering, boolean isMenuBrowsing) {
		this.paging = paging;
		this.location = location;
		this.radius = radius;
		this.isCatering = isCatering;
		this.isMenuBrowsing = isMenuBrowsing;
	}

	/**
	 * Constructor using the default paging
	 * 
	 * @param location
	 *            the location object
	 * @param radius
	 *            the radius of stores to search
	 */
	public StoresRequest(Location location, int radius, boolean isCatering, boolean isMenuBrowsing) {
		this(null, location, radius, isCatering, isMenuBrowsing);
	}

	/**
	 * @return the paging
	 */
	public Paging getPaging() {
		if (paging == null) {
			paging = new Paging();
			paging.setCount(20);
			paging.setCurrentPage(0);
		}
		return paging;
	}

	/**
	 * @param paging
	 *            the paging to set
	 */
	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * @return the radius
	 */
	public int getRadius() {
		return radius;
	}

	/**
	 * @param radius
	 *            the radius to set
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
     * @return the isCatering
     */
    public boolean isCatering() {
        return isCatering;
    }

    /**
     * @param isCatering the isCatering to set
     */
    public void setIsCatering(boolean isCatering) {
        this.isCatering = isCatering;
    }

    /**
     * @return the isMenuBrowsing
     */
    public boolean isMenuBrowsing() {
        return isMenuBrowsing;
    }

    /**
     * @param isMenuBrowsing the isMenuBrowsing to set
     */
    public void setIsMenuBrowsing(boolean isMenuBrowsing) {
        this.isMenuBrowsing = isMenuBrowsing;
    }

    @Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeParcelable(getPaging(), flag);
		dest.writeParcelable(location, flag);
		dest.writeInt(radius);
		dest.writeInt(isCatering?1:0);
		dest.writeInt(isMenuBrowsing?1:0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private static StoresRequest readFromParcel(Parcel src) {
		StoresRequest request = new StoresRequest();
		request.setPaging((Paging) src.readParcelable(Paging.class
				.getClassLoader()));
		request.setLocation((Location) src.readParcelable(Location.class
				.getClassLoader()));
		request.setRadius(src.readInt());
		request.setIsCatering((src.readInt()==1));
		request.setIsMenuBrowsing((src.readInt()==1));
		
		return request;
	}

	public static final Parcelable.Creator<StoresRequest> CREATOR = new Parcelable.Creator<StoresRequest>() {
		public StoresRequest createFromParcel(Parcel in) {
			return StoresRequest.readFromParcel(in);
		}

		public StoresRequest[] newArray(int size) {
			return new StoresRequest[size];
		}
	};

	@Override
	public String toString() {
		return "StoresRequest [Paging=" + getPaging() + ", Location="
				+ location + ", radius=" + radius + "]";
	}

}
