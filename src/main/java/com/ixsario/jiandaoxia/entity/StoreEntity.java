/*
 * Holds a store's id and name; the two-argument constructor sets both.
 */
package com.ixsario.jiandaoxia.entity;

public class StoreEntity {
	public String id;
	public String name;

	public StoreEntity() {
		super();
	}

	public StoreEntity(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
}
