/*
 * Adds one CheckUpdate result holding a url and its own message text.
 */
package com.veltanex.alym.network.response;

public class CheckUpdateEntity extends BaseEntity{ 
	public CheckUpdate result;
	public class CheckUpdate{
		public String url;
		public String message;
	}
}
