/*
 * Holds a store's name, city and address as public Strings.
 */
package com.ixsario.jiandaoxia.entity;

/**
 * 门店列表实体类
 *
 */

public class MyselfAddressEntity {
	public String store_name;
	public String city;
	public String address;
}
