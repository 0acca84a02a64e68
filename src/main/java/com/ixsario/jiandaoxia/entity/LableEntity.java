/*
 * Holds a label's name, a selection flag and a count, which the three-argument constructor sets
 * together.
 */
package com.ixsario.jiandaoxia.entity;

public class LableEntity {
	public String lableName;
	public boolean isSelect;
	public int iNum;

	public LableEntity() {
		super();
	}

	public LableEntity(String lableName, boolean isSelect, int num) {
		super();
		this.lableName = lableName;
		this.isSelect = isSelect;
		this.iNum = num;
	}
}
