/*
 * Holds the success and message fields that the other entities here inherit.
 */
package com.veltanex.alym.network.response;

public class BaseEntity {
	public int success;
	public String message;
}
