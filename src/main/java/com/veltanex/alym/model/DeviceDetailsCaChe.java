/*
 * Lazily creates one shared instance on the first getInstance call; the class holds no other
 * fields.
 */
package com.veltanex.alym.model;

public class DeviceDetailsCaChe {
	private static DeviceDetailsCaChe instance = null;
	public static DeviceDetailsCaChe getInstance(){
		if(instance==null               )instance = new DeviceDetailsCaChe();
		return instance;
		
	}

}
