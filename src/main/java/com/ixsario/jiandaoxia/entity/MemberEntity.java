/*
 * Public-field holder of a member's details and last service, with no logic; every field is a
 * String.
 */
package com.ixsario.jiandaoxia.entity;

public class MemberEntity {
	public String nickname;
	public String mobile;
	public String barber_name;
	public String cometimes;
	public String headimgurl;
	public String tags;
	public String service_name;
	public String service_time;
	public String store_name;
}
