/*
 * Public-field holder for one customer row, filled from JSON by UtilJSONHelper.getSingleBean in
 * the record fragments.
 */
package com.ixsario.jiandaoxia.entity;

public class CustomerEntity {
	public String member_id;
	public String membername;
	public String memberheadimgurl;
	public String countnumber;
	public String total_price;
	public String lasttime;
	public String service_name;
	public String service_time;
	public int is_collect;
}
