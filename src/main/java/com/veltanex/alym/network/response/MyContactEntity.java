/*
 * Adds a list of contacts with a boxed Long id, name, tel and yyt.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class MyContactEntity extends BaseEntity {
	public List<Contact> result;
	
	public class Contact {
		public Long id;
		public String name;
		public String tel;
		public String yyt;
	}
	
}
