/*
 * Holds a service type's id and name as Strings.
 */
package com.ixsario.jiandaoxia.entity;

public class ServiceTypeEntity {
	public String id;
	public String name;
}
