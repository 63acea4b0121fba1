/*
 * Maps each operation to a relative path and joins that path with a base host to form request
 * URLs. Every ProtocolType constant overrides toString to return its path. The paths are grouped
 * by a leading segment such as user/, yedai/, ps/, cc/, common/, leader/, marager2/ and wx/.
 * generateUrl is the single place where host and path meet, so changing DEFAULT_HOST changes every
 * URL built after that.
 */
package com.veltanex.alym.network;

public class Protocol {
	
	
	/**
	 * The path lives only in toString, while name() and valueOf still use the constant names. So
	 * valueOf("user/userLogin") throws IllegalArgumentException, and a path cannot be turned back
	 * into a constant this way. No path has a leading slash.
	 */
	public enum ProtocolType {
		USER_LOGIN {
			public String toString() {
				return "user/userLogin";
			}
		},
		USER_REGIST {
			public String toString() {
				return "user/consumerRegister";
			}
		},
		CHANGEPWD {
			public String toString() {
				return "user/changePwd";
			}
		},
		CHECK_UPDATE {
			public String toString() {
				return "user/checkUpdate";
			}
		},
		GET_MESSAGE {
			public String toString() {
				return "common/getMessages";
			}
		},
		
		//业代
		YD_APPLY_EQU	{
			public String toString(){
				return "yedai/getApplyEqu";
			}
		},
		
		YD_REPAIR_RECALL	{
			public String toString(){
				return "yedai/getRepairOrRecall";
			}
		},
		
		//业代拜访表
		YD_VISIT_LIST {
			public String toString(){
				return "yedai/visitList";
			}
		},
		
		YD_QUERY_STORE {
			public String toString(){
				return "yedai/queryStore";
			}
		},
		
		//业代拜访详情表
		YD_VISIT_DETAIL {
			public String toString(){
				return "yedai/visitDetail";
			}
		},
		
		YD_SCAN {
			public String toString(){
				return "yedai/scan";
			}
		},
		
		YD_EDIT_STORE	{
			public String toString(){
				return "yedai/editStore";
			}
		},
		
		YD_VIVID	{
			public String toString(){
				return "yedai/vivid";
			}
		},
		
		//配送
		PS_EQULIST {
			public String toString(){
				return "ps/equList";
			}
		},
		
		PS_REEQULIST {
			public String toString(){
				return "ps/reEquList";
			}
		},
		
		/**
		 * The path segment comes only from the returned string, not from the constant's prefix, so
		 * this COMMON_ constant resolves under ps/.
		 */
		COMMON_EQUBYID {
			public String toString(){
				return "ps/getEquById";
			}
		},
		
		PS_INITEQU {
			public String toString(){
				return "ps/initEqu";
			}
		},
		
		PS_REEQU {
			public String toString(){
				return "ps/reEqu";
			}
		},
		
		COMMON_GETMODEL {
			public String toString(){
				return "common/getModel";
			}
		},
		YD_APPLY_EQU_NO {
			public String toString(){
				return "yedai/applyEqu";
			}
		},
		
		YD_APPLY_STORE_EQU {
			public String toString(){
				return "yedai/applyStoreAndEqu";
			}
		},
		
		YD_SEACH_EQU {
			public String toString(){
				return "yedai/seachEqu";
			}
		},
		
		YD_APPLYREPAIRORRECALL {
			public String toString(){
				return "yedai/applyRepairOrRecall";
			}
		},
		
		YD_APPLY_REASON	{
			public String toString(){
				return "yedai/getReason";
			}
		},
		
		CC_SHIPMENT {
			public String toString(){
				return "cc/shipment";
			}
		},
		CC_CHDETAIL {
			public String toString(){
				return "cc/chDetail";
			}
		},
		CC_INSTOCK {
			public String toString(){
				return "cc/inStock";
			}
		},
		
		
		COMMON_YYS {
			public String toString(){
				return "common/yys";
			}
		},
		
		LEADER_QUERYBYYYS{
			public String toString(){
				return "leader/queryByYys";
			}
		},
		
		CC_RELATION {
			public String toString(){
				return "cc/relation";
			}
		},
		CC_CONFIRM {
			public String toString(){
				return "cc/confirm";
			}
		},
		CC_SCAN {
			public String toString(){
				return "cc/scan";
			}
		},
		CC_INSTOCK2 {
			public String toString(){
				return "cc/inStock2";
			}
		},
		
		COMMON_ADDRESS {
			public String toString(){
				return "common/address";
			}
		},

		GL_STATISTICS {
			public String toString(){
				return "leader/statistics";
			}
		},
		
		/**
		 * JL_ constants share the marager2/ segment; a new one must use that string exactly, since
		 * it is joined into the URL verbatim.
		 */
		JL_CHECK {
			public String toString(){
				return "marager2/getCheck";
			}
		},
		
		COMMON_SCAN {
			public String toString(){
				return "common/scan";
			}
		},
		
		JL_SAVEBYCHECK {
			public String toString(){
				return "marager2/saveByCheck";
			}
		},
		
		JL_QUERYRANK {
			public String toString(){
				return "marager2/queryRank";
			}
		},
		
		GL_OWNER_QUANTBI {
			public String toString(){
				return "leader/ownerQuantiBi";
			}
		},
		
		GL_GOLD_SILVER {
			public String toString(){
				return "leader/goldSilverCopPercent";
			}
		},
		
		JL_STATISTICS {
			public String toString(){
				return "marager2/statistics";
			}
		},
		
		WX_EQULIST {
			public String toString(){
				return "wx/equList";
			}
		},
		
		WX_EQULIST_DETAIL {
			public String toString(){
				return "wx/detail";
			}
		},
		
		WX_CHECKSCAN {
			public String toString(){
				return "wx/checkScan";
			}
		},
		
		WX_UPDATEEQU{
			public String toString(){
				return "wx/updateEqu";
			}
		},
		
		CC_OUTSCAN{
			public String toString(){
				return "cc/outScan";
			}
		},
		
		WX_SCAN{
			public String toString(){
				return "wx/scan";
			}
		},
		
		WX_UPDATE_EQU2{
			public String toString(){
				return "wx/updateEqu2";
			}
		},
		
		ABOUT{
			public String toString(){
				return "user/about";
			}
		}
		
  }
  
	/**
	 * Public and not final, so any code can reassign it at runtime. generateUrl reads it on every
	 * call, so a new value applies to all URLs built afterwards. It must end with a slash because
	 * the paths have none.
	 */
	public static String DEFAULT_HOST = "http://203.0.113.10:81/alym/api/";
	
	/**
	 * Concatenates host and path with no separator added: for USER_LOGIN the result is
	 * DEFAULT_HOST followed directly by user/userLogin. A null type throws NullPointerException
	 * from toString.
	 */
	public static String generateUrl(ProtocolType type){
		return String.format("%s%s", DEFAULT_HOST, type.toString());
	}

}
