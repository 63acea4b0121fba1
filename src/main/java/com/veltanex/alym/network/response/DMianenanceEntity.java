/*
 * Adds a list of DMianenance rows: id, store name and address, equipment code and model, and
 * createTime.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class DMianenanceEntity extends BaseEntity {
	public List<DMianenance> result;

	public class DMianenance {
		public long id;
		public String storeName;
		public String address;
		public String equCode;
		public String equModel;
		public long createTime;
		
		/**
		 * Prints all six fields; null strings render as the text null.
		 */
		@Override
		public String toString() {
			return "DMianenance [id=" + id + ", storeName=" + storeName
					+ ", address=" + address + ", equCode=" + equCode
					+ ", equModel=" + equModel + ", createTime=" + createTime
					+ "]";
		}
		
		
	}
}
