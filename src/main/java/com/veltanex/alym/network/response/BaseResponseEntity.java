/*
 * Same success and message fields as BaseEntity, but an unrelated type.
 */
package com.veltanex.alym.network.response;

public class BaseResponseEntity {
	public int success;
	public String message;
}
