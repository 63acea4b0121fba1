/*
 * Adds a list of ApplyNew store records with id, name, code, phone, address and lat/lng as
 * doubles.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class ApplyNewDevEntity extends BaseEntity {
	public List<ApplyNew> result;
	
	public  class ApplyNew{
		public long id;
		public String name;
		public String storeCode;
		public String tel;
		public String addr;
		public double lat;
		public double lng;
	}
}
