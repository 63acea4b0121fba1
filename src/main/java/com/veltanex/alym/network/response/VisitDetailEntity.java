/*
 * Adds a list of VisitDetail rows with Long equId, code, model and Long lastVisit.
 */
package com.veltanex.alym.network.response;

import java.util.List;

public class VisitDetailEntity extends BaseEntity {
	public List<VisitDetail> result;

	public class VisitDetail {
		public Long equId;
		public String equCode; // 编码
		public String equModel;
		public Long lastVisit; // 最后一次拜访时间
	}
}
