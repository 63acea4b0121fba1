/*
 * Adds a list of MonthRank rows, each a yedai with int ybf and amount.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class MonthRankEntity extends BaseEntity{
	public List<MonthRank> result;
	
	public class MonthRank{
		public String yedai;
		public int ybf;
		public int amount;
	}
}
