/*
 * Pairs a time string with an int status.
 */
package com.ixsario.jiandaoxia.entity;

public class SchedulingBean {
	public String time;
	public int status;
}
