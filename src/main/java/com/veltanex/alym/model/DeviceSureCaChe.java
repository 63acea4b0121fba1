/*
 * Process-wide holder for a purchase stock-in confirmation, filled by one page and read by the
 * next through the one shared instance; fields keep their last values until overwritten.
 */
package com.veltanex.alym.model;

/**
 * 采购入库确认的信息，在采购页和确认页之间传递
 */
public class DeviceSureCaChe {
	private static DeviceSureCaChe instance = null;
	public static DeviceSureCaChe getInstance(){
		// Created on the first call and reused afterwards.
		if(instance==null)instance = new DeviceSureCaChe();
		return instance;
	}

	private String brandId;
	private String modelId;
	private String brand;
	private String model;
	/**
	 * start and end are plain strings; nothing here checks their format or order.
	 */
	private String start;
	private String end;

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
