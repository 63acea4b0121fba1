/*
 * Adds a list of per-yys counts, each a yys string and an int amount.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class DataZcEntity extends BaseEntity{
	public List<DataZc> result;
	
	public class DataZc{
		public String yys;
		public int amount;
	}
}
