/*
 * Plain holder of a barber's fields, all public Strings, with no logic.
 */
package com.ixsario.jiandaoxia.entity;

/**
 * 理发师实体类
 *
 */

public class BarberEntity {
	public String barber_id;
	public String store_id;
	public String name;
	public String service_num;
	public String headimgurl;
	public String tags;
	public String year;
}
