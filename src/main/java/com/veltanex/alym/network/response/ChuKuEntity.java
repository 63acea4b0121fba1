/*
 * Adds a list of ChuKu rows with store name, equipment model, int amount and long createTime.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class ChuKuEntity extends BaseEntity {
	public List<ChuKu> result;
	
	public class ChuKu {
		public long id;
		public String storeName;
		public String equModel;
		public int amount;
		public long createTime;
		
		
	}
}
