/*
 * Adds one DeviceDetails record: equId, equipment code, model and brand, store name, address,
 * phone and reason.
 */
package com.veltanex.alym.network.response;

public class DeviceDetailsEntity extends BaseEntity{
	public DeviceDetails result;
	
	public class DeviceDetails{
		public String address;
		public long equId;
		public String equCode;
		public String equModel;
		public String equBrand;
		public String storeName;
		public String tel;
		public String reason;
	}
}
