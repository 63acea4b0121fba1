/*
 * Adds a list of QueryYs stores: id, name, address, phone and lat/lng as doubles.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class QueryYysEntity extends BaseEntity {
	public List<QueryYs> result;
	
	public class QueryYs{
		public String address;
		public String storeName;
		public long storeId;
		public String tel;
		public double lat;
		public double lng;
	}
}
