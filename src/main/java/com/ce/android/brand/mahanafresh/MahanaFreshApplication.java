/*
 * Installs MahanaFreshProperties as the brand before the base application startup runs.
 */
package com.ce.android.brand.mahanafresh;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.util.brand.IBrandProperties;

public class MahanaFreshApplication extends IncentivioAplication{

	private IBrandProperties brandProperties = null;
	
	@Override
	public void onCreate() {
		brandProperties = new MahanaFreshProperties();
		
		// setBrand comes before super.onCreate so base startup sees this brand.
		setBrand(brandProperties);		
		super.onCreate();
	}

}
