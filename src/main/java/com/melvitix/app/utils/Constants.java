/*
 * Shared compile-time constants: paging defaults, a fixed day, month and year (1, 1, 1995), a time
 * value of 60, two distinct search codes, a delay value and string keys such as the token key.
 * Because they are declared in an interface, any implementing class can use them without the
 * Constants prefix.
 */
package com.melvitix.app.utils;

/**
 * 常量
 * 
 */
public interface Constants {

	/**每页显示数据*/
	public final static int PAGE_INDEX = 1;
	public final static int PAGE_SIZE = 10;
	public final static int day = 1;
	public final static int month = 1;
	public final static int year = 1995;
	public final static int time = 60;
	
	public static final int SEARCH_KEY = 1;
	public static final int SEARCH_ORG = 2;
	/**
	 * 注册用户说使用的token
	 */
	public final static String REGIEST_TOKEN_KEY = "regiestToken";
	public final static String TOKEN = "token";
	public final static String ONLY_CHILDREN = "onlychildren";
	public final static String SELECT_ORG = "selectReceiveOrg";
	public final static String RECEIVE_ORG_NAME_KEY = "receive_org_name";
	public final static String RECEIVE_ORG_ID_KEY = "receive_org_id";
	public final static String LEAGUE_ID = "leagueId";
	public final static String NOTICE_ID = "noticeId";
	public final static String VITALITY_KEY = "vitalityId";
	public final static String NOTICE_INFO = "notice";
	public final static String CHECKED_KEY = "checked"; 
	public static final int DELAYED_TILE = 5;
	
}
