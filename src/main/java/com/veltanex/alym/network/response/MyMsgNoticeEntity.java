/*
 * Adds a list of messages with store name, address, phone, Long id and createTime, and an int
 * type.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class MyMsgNoticeEntity extends BaseEntity {
	public List<MyMsg> result;
	
	public class MyMsg {
		public Long id;
		public String storeName;
		public String address;
		public String tel;
		public Long createTime;
		public int type;
	}
	
}
