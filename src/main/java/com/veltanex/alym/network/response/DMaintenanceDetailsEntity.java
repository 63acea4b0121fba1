/*
 * Adds one DMaintenanceDetails record: equipment code and model, store, phone, address, yedai
 * contact, createTime and reason.
 */
package com.veltanex.alym.network.response;

public class DMaintenanceDetailsEntity extends BaseEntity {
	public DMaintenanceDetails result;

	public class DMaintenanceDetails {
		public String equCode;
		public String equModel;
		public String storeName;
		public String tel;
		public String address;
		public String yedai;
		public String yedaiTel;
		public long createTime;
		public String reason;
		
		
		/**
		 * Prints all nine fields in declaration order; null string fields appear as the text null
		 * instead of throwing.
		 */
		@Override
		public String toString() {
			return "DMaintenanceDetails [equCode=" + equCode + ", equModel="
					+ equModel + ", storeName=" + storeName + ", tel=" + tel
					+ ", address=" + address + ", yedai=" + yedai
					+ ", yedaiTel=" + yedaiTel + ", createTime=" + createTime
					+ ", reason=" + reason + "]";
		}

		
		
	}
}
