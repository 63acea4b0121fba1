/*
 * Adds a list of reasons with codes; isChecked starts false on each new Reason.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class ApplyReasonEntity extends BaseEntity{
	public List<Reason> result;
	
	public class Reason {
		public String reason;
		public String reasonCode;
		public boolean isChecked;
	}
}
