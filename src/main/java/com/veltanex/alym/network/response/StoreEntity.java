/*
 * Adds a list of Apply store rows with a boxed Long storeId, an int type, contact details and
 * lat/lng doubles.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class StoreEntity extends BaseEntity{
	public List<Apply> result;
	
	public class Apply {
		public String storeName;
		public String address;
		public Long storeId;
		public int type;
		public String tel;
		public double lat;
		public double lng;
	
	}
}
