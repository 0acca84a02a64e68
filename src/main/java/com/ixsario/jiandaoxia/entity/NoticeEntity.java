/*
 * Holds one notice: an int id plus String text fields.
 */
package com.ixsario.jiandaoxia.entity;

public class NoticeEntity {
	public int id;
	public String content;
	public String update_time;
	public String title;
	public String isread;
}
