/*
 * Holds the app's custom permission name as a string constant.
 */
package com.ralvano.customer;

/**
 * AndroidManifest.xml中自定义权限声明
 */
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.ralvano.customer.permission.JPUSH_MESSAGE";
	}
}
