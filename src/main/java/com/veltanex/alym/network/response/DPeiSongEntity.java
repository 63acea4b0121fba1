/*
 * Adds a list of DPeiSong rows with id, store name, equipment code and model, and createTime.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class DPeiSongEntity extends BaseEntity {
	public List<DPeiSong> result;

	public class DPeiSong {
		public long id;
		public String storeName;
		public String equCode;
		public String equModel;
		public long createTime;
		
	}
}
