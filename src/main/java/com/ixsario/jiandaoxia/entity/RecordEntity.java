/*
 * Holds one money record of a barber, every field a public String.
 */
package com.ixsario.jiandaoxia.entity;

public class RecordEntity {
	public String id;
	public String barber_id;
	public String create_time;
	public String store_id;
	public String status;
	public String money;
	public String restmoney;
}
