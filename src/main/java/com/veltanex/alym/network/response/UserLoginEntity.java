/*
 * Adds one UserLogin result with userId, name and role, all strings.
 */
package com.veltanex.alym.network.response;

public class UserLoginEntity extends BaseEntity{
	public UserLogin result;
	
	public class UserLogin {
		public String userId;
		public String name;
		public String role;
	}
}
