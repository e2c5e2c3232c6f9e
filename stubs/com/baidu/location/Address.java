// Stand-in for Baidu Location's Address: the street address of a fix.
package com.baidu.location;

public final class Address {

	public final String address;

	Address(String address) {
		this.address = address;
	}
}
