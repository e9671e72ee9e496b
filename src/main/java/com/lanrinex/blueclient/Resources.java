/*
 * Holds one public static int, DefaultIcon, that other code may read or reassign.
 */
package com.lanrinex.blueclient;

public class Resources{
	public static int DefaultIcon = 2130903040;
}
