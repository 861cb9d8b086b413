/*
 * Value holder built only through its private constructor; the info argument becomes address,
 * longitude and latitude are stored as x and y of pos, and distance is kept as given.
 */
package com.ellaza.navi;

import android.graphics.Point;

/**
 * 四大服务信息类
 *
 */
public class FourServicesInfo {
	/** 名称 */
	public String name;
	/** 地址 */
	public String address;
	
	/** 销售电话 */
	public String salePhonesNumber;
	/** 服务电话 */
	public String servicePhonesNumber;
	/** 品牌详细信息 */
	public String brandDetial;
	
	/** 具体位置坐标 */
	public Point pos;
	/** 距离 */
	public int distance;
	
	private FourServicesInfo(String name, String info, String
			salePhonesNumber, String servicePhonesNumber,
			String brandDetial, int longitude, int latitude, int distance) {
		this.name = name;
		this.address = info;
		
		this.salePhonesNumber = salePhonesNumber;
		this.servicePhonesNumber = servicePhonesNumber;
		this.brandDetial = brandDetial;
		
		this.pos = new Point(longitude, latitude);
		this.distance = distance;
	}
}
