/*
 * Holds the server endpoint URLs, each built by appending a path to a root read from a system
 * property, with a fixed fallback when the property is unset. The root comes from a method call,
 * so these fields are not compile-time constants. They are computed once, when the interface is
 * first initialized, and changing the property afterwards has no effect. Entries containing %s are
 * templates for String.format with an id; for example, LEAGUE_DETAIL formatted with 42 yields the
 * root followed by leagues/42.
 */
package com.melvitix.app.http;

/**
 * 文件描述: url定义
 */
public interface UrlApi {
    // 根路径
    String URLROOT = System.getProperty("melvitix.server", "http://203.0.113.10:8080/youth/");
    String REGISTER_STEP1 = URLROOT + "user/register/step1"; //注册信息验证
    String REGISTER_STEP2_COMMIT = URLROOT + "/user/register/step2/takeinpart"; //注册导入信息
    String REGISTER_STEP3 = URLROOT + "user/register/step2/updateuserinfo"; //修改用户信息
    String USER_LOGIN = URLROOT + "user/login"; //用户登陆
    String USER_INFO = URLROOT + "user/info"; //用户信息
    String USER_ACTIVE = URLROOT + "user/_active"; //用户活动
    String ADD_LEAGUE = URLROOT + "user/addLeague";
    String FINDPWD = URLROOT + "user/findpwd";
    String SMS_GET_CODE = URLROOT + "user/getCode"; //获取短信验证码

    String LEAGUE_DETAIL = URLROOT + "leagues/%s"; //组织详情
    String LEAGUE_ORG_MAIN = URLROOT + "leagues/%s/children"; //查询下级组织
    String MY_LEAGUES= URLROOT + "leagues/_my";//我的组织列表
    String LEAGUE_ORG_SEARCH= URLROOT + "leagues/_search"; //组织查询
    String USER_UPDATE = URLROOT + "user/_update"; //修改用户基本信息
    String PERSONAL_ACCOUNT = URLROOT + "user/accout"; //个人积分统计
    String GET_LEAGUE_CODE = URLROOT + "leagues/_searchbycode"; //获取组织单位
    String GET_LEAGUES_RANK = URLROOT + "leagues/_rank"; //统计排名
    String GET_INTERESTS = URLROOT + "user/interestList"; //参加兴趣小组列表
    String NOTICES_RECEIVE = URLROOT + "notices/_receive"; //通讯录消息列表
    String NOTICES_RECEIVE_DETAIL = URLROOT + "notices/%s/_receive"; //通讯录消息详情
    String NOTICES_RECEIPT = URLROOT + "notices/%s/_receipt"; //消息签收
    String NOTICES_VERIFICATIO = URLROOT + "notices/verification"; //是否有校验权限
    String NOTICES_PUBLISH = URLROOT + "notices/_add";
    String NOTICES_PUBLISH_LIST = URLROOT + "notices/_publish"; //已发送通知
    String NOTICES_PUBLISH_DETAIL = URLROOT + "notices/%s/_publish"; //已发送通知
    String NOTICES_RECEIVERS = URLROOT + "notices/receivers"; //查询通知接受者

    String ACTIVITIES_LIST = URLROOT + "activities"; //活动信息列表
    /**
     * Ends with a slash so an activity id can be appended directly to form the detail URL.
     */
    String ACTIVITIES_DETAIL = URLROOT + "activities/"; //活动信息详情
    String ACTIVITIES_TYPE = URLROOT + "activities/_type"; //获取我的活动类型
    String ACTIVITIES_SEARCH = URLROOT + "activities/_search"; //获取我的活动查询
}
