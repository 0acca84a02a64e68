/*
 * One day of a reservation table, with its date strings, a flag and a time-slot list that starts
 * empty.
 */
package com.ixsario.jiandaoxia.entity;

import java.util.ArrayList;
import java.util.List;

public class ReservationTableEntity {
	public String date;
	public String fullDate;
	public String w;
	public List<ReservationTableTimeEntity> lists = new ArrayList<ReservationTableTimeEntity>();
	public int flag;
}
