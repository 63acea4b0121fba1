/*
 * Adds a list of check records, each with store, equipment code and model, yedai, reason and a
 * long createTime.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class CheckRecordEntity extends BaseEntity{
	public List<CheckRecord> result;
	
	public class CheckRecord {
		public long id;
		public String storeName;
		public String equModel;
		public String yedai;
		public long createTime;
		public String reason;
		public String equCode;
	}
}
