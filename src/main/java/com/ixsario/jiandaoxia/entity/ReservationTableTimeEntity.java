/*
 * One time slot in a day's list, with order id, nickname and int flags.
 */
package com.ixsario.jiandaoxia.entity;

public class ReservationTableTimeEntity {
	public String time;
	public String order_id;
	public String nickname;
	public int status;
	public int is_busy;
}
