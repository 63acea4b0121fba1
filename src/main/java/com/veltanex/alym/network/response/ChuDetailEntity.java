/*
 * Adds one ChuDetail record with store name and address, equipment code, model and brand, an int
 * amount, yedai, phone and createTime.
 */
package com.veltanex.alym.network.response;

public class ChuDetailEntity extends BaseEntity{
	public ChuDetail result;
	
	public class ChuDetail{
		public long id;
		public String storeName;
		public long createTime;
		public String address;
		public int amount;
		public String equCode;
		public String equModel;
		public String equBrand;
		public String yedai;
		public String tel;
	}
}
