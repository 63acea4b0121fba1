/*
 * Adds a list of devices with store name, equipment model, and boxed Long id and createTime.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class MyDeviceEntity extends BaseEntity {
	public List<MyDevice> result;
	
	public class MyDevice {
		public Long id;
		public String storeName;
		public String equModel;
		public Long createTime;
	}
	
}
