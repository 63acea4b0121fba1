/*
 * Process-wide holder for one new-device request: a page fills the fields through the setters and
 * a later page reads them through getInstance. All callers share one lazily created instance, so
 * values stay until overwritten, including values left from an earlier request.
 */
package com.veltanex.alym.model;

/**
 * 新设备申请的设备信息，在添加页和预览页之间传递
 */
public class DeviceInfoCaChe {
	private static DeviceInfoCaChe instance = null;
	public static DeviceInfoCaChe getInstance(){
		// Created on the first call; every later call returns the same object.
		if(instance==null)instance = new DeviceInfoCaChe();
		return instance;
	}

	/**
	 * Primitive, so it reads 0 until set; all the String fields read null until set.
	 */
	private long id;
	private String code;
	private String name;
	private String tel;
	private String address;
	private String brand;
	private String model;
	private String brandId;
	private String modelId;
	/**
	 * Kept as text; nothing here parses or checks it as a number.
	 */
	private String count;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
