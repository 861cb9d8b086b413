/*
 * Value holder filled by the protected constructor: longitude and latitude become x and y of
 * position, verticalDistance is stored in absDistance and limitSpeed in speedLimit.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class CameraData {
	protected CameraData(int longitude, int latitude, int type, int verticalDistance,
			short angle, short limitSpeed, int distance, int reportDistance) {
		this.position = new Point(longitude, latitude);
		this.type = type;
		this.absDistance = verticalDistance;
		this.angle = angle;
		this.speedLimit = limitSpeed;
		this.distance = distance;
		this.reportDistance = reportDistance;
	}

	/**
	 * 摄像头经纬度坐标
	 */
	public Point position;
	/**
	 * 监控类型
	 */
	public int type;
	/**
	 * 监控的垂直距离
	 */
	public int absDistance;
	/**
	 * 监控角度
	 */
	public short angle;
	/**
	 * 监控限速
	 */
	public short speedLimit;
	/**
	 * 当前车距离该监控点的距离
	 */
	public int distance;
	public int reportDistance;
}
