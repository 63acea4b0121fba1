/*
 * Adds a list of YYS entries, each with a string id and name.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class YYSEntity extends BaseEntity {
	public List<YYS> result;
	
	public class YYS {
		public String id;
		public String name;
	}
}
