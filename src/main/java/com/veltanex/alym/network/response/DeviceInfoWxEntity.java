/*
 * Adds one DeviceInfoWx record: id, store name, address and phone, equipment model and code.
 */
package com.veltanex.alym.network.response;

public class DeviceInfoWxEntity extends BaseEntity {
	public DeviceInfoWx result;
	
	public class DeviceInfoWx { 
		public long id;
		public String address;
		public String storeName;
		public String tel;
		public String equModel;
		public String equCode;
	}
}
