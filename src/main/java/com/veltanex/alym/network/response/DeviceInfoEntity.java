/*
 * Adds one DeviceInfo record whose primitive long id and lastTime default to zero, plus store,
 * equipment and yedai fields.
 */
package com.veltanex.alym.network.response;

public class DeviceInfoEntity extends BaseEntity {
	public DeviceInfo result;
	
	public class DeviceInfo { 
		public long id;
		public String address;
		public String storeName;
		public String tel;
		public String equCode;
		public String equModel;
		public String equBrand;
		public String yedai;
		public long lastTime;
	}
}
