/*
 * Public-field holder for one order. Every field, including times, prices and status, is a String,
 * so any number or time must be parsed by its reader.
 */
package com.ixsario.jiandaoxia.entity;

public class OrderEntity {
	public String order_id;
	public String member_id;
	public String create_time;//下单时间
	public String service_start_time;//开始时间
	public String service_end_time;//结束时间
	public String tel;
	public String service_name;
	public String status;
	public String total_price;//总价
	public String totalpay;//实付
	public String refund_price;//逆向售后价格
	public String service_time;//服务耗时
	public String userheadimgurl;
	public String service_lock;
	public String nickname;
}
