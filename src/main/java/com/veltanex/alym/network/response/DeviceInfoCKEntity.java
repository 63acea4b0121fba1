/*
 * Adds one DeviceInfoCk record; id and lastTime are boxed Long so they can be null, and the model
 * field is named equMode.
 */
package com.veltanex.alym.network.response;

public class DeviceInfoCKEntity extends BaseEntity{
	public DeviceInfoCk result;
	
	public class DeviceInfoCk { 
		public Long id;
		public String address;
		public String storeName;
		public String tel;
		public String equCode;
		public String equMode;
		public String equBrand;
		public String yedai;
		public Long lastTime;
	}
}
