/*
 * Adds a list of repair rows with store, equipment code, reason, an int eventType, and boxed Long
 * id and createTime.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class MyRepairEntity extends BaseEntity {
	public List<MyRepair> result;
	
	public class MyRepair {
		public Long id;
		public String storeName;
		public String equCode;
		public String reason;
		public int eventType;
		public Long createTime;
	}
	
}
