/*
 * Adds a list of Applys records, each with an equipment id, code, model and store name.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class ApplyEntity extends BaseEntity{
	public List<Applys> result;
	

	public  class Applys  {
		public Long equId;
		public String storeName;
		public String equCode;
		public String equModel;
	}

}
