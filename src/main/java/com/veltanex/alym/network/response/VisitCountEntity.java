/*
 * Adds one VisitCount result with long visit and amount totals.
 */
package com.veltanex.alym.network.response;

public class VisitCountEntity extends BaseEntity {
	public VisitCount result;
	
	public class VisitCount {
		public long visit;
		public long amount;
	}
}
