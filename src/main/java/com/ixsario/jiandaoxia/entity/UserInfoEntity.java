/*
 * Holds the user's own id, name, avatar URL, phone and service count.
 */
package com.ixsario.jiandaoxia.entity;

/**
 * 
 * 本人信息
 *
 */

public class UserInfoEntity {
	public String id;
	public String name;
	public String headimgurl;
	public String tel;
	public String service_num;
}
