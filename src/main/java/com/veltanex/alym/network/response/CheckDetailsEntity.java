/*
 * Adds one CheckDetails record for a piece of equipment: code, model, brand, long lastTime, yedai
 * contact and store details.
 */
package com.veltanex.alym.network.response;

public class CheckDetailsEntity extends BaseEntity{
	public CheckDetails result;
	
	public class CheckDetails{
		public long id;
		public String equCode;
		public String equModel;
		public String equBrand;
		public long lastTime;
		public String yedai;
		public String yedaiTel;
		public String storeName;
		public String address;
		public String tel;
	}
	
}
