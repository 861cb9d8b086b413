/*
 * Stores one location fix together with device state as a row in the location table through
 * ActiveAndroid, and turns it into a JSON string for sending. Each field is a mapped column;
 * toString puts the position and identity fields at the top level and groups the device details
 * under props, adding stop details only when a stop time is set. The llk column and the stop field
 * are stored but not written into that JSON.
 */
package com.ellaza.filedwork.model.bean.parser;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@Table(name = "location")
public class LocationBean extends Model {

	@Column(name = "isOwnStart")
	boolean isOwnStart;
	@Column(name = "gpsState")
	boolean gpsState;

	@Column(name = "longitude")
	double longitude;
	@Column(name = "latitude")
	double latitude;
	@Column(name = "power")
	int power;
	@Column(name = "equipNum")
	String equipNum;
	@Column(name = "catchTime")
	String catchTime;

	@Column(name = "locationMode")
	String locationMode;

	@Column(name = "netType")
	String netType;

	@Column(name = "securitySoft")
	String securitySoft;

	@Column(name = "imei")
	String imei;
	@Column(name = "os")
	String os;
	@Column(name = "model")
	String model;

	@Column(name = "llk")
	String llk;

	/**
	 * Gson maps the JSON key id to this field. It is its own column, distinct from the row id that
	 * the Model base class uses.
	 */
	@Column(name = "definitionID")
	@SerializedName("id")
	String definitionID;

	@Column(name = "precision")
	double precision;

	@Column(name = "stop")
	int stop;
	@Column(name = "radius")
	int radius;

	@Column(name = "stopTime")
	long stopTime;

	public String getCatchTime() {
		return catchTime;
	}

	public void setCatchTime(String catchTime) {
		this.catchTime = catchTime;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public long getStopTime() {
		return stopTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}

	public String getDefinitionID() {
		return definitionID;
	}

	public void setDefinitionID(String definitionID) {
		this.definitionID = definitionID;
	}

	public double getPrecision() {
		return precision;
	}

	public void setPrecision(double precision) {
		this.precision = precision;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSecuritySoft() {
		return securitySoft;
	}

	public void setSecuritySoft(String securitySoft) {
		this.securitySoft = securitySoft;
	}

	public String getLlk() {
		return llk;
	}

	public void setLlk(String llk) {
		this.llk = llk;
	}

	public boolean isOwnStart() {
		return isOwnStart;
	}

	public void setOwnStart(boolean isOwnStart) {
		this.isOwnStart = isOwnStart;
	}

	public boolean isGpsState() {
		return gpsState;
	}

	public void setGpsState(boolean gpsState) {
		this.gpsState = gpsState;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public String getEquipNum() {
		return equipNum;
	}

	public void setEquipNum(String equipNum) {
		this.equipNum = equipNum;
	}

	public String getLocationMode() {
		return locationMode;
	}

	public void setLocationMode(String locationMode) {
		this.locationMode = locationMode;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	/**
	 * Builds the upload JSON by hand. Android's org.json drops a key whose value is null, so an
	 * unset equipNum or os is simply absent from the output.
	 */
	@Override
	public String toString() {

		JSONObject params = new JSONObject();
		try {
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			params.put("id", definitionID);
			params.put("equipNum", equipNum);
			params.put("catchTime", catchTime);
			// Sent as the two-character string [], not as a JSON array.
			params.put("errorFences", "[]");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("locationMode", locationMode);
			jsonObject.put("netType", netType);
			jsonObject.put("precision", precision);

			jsonObject.put("gpsState", gpsState);
			jsonObject.put("power", power);
			jsonObject.put("securitySoft", securitySoft);
			jsonObject.put("isOwnStart", isOwnStart);
			jsonObject.put("imei", imei);
			jsonObject.put("os", os);
			jsonObject.put("model", model);
			// A stopTime of 0, the default, leaves stop, stopTime and radius out. Any positive
			// value sends stop as the literal 1, whatever the stop field holds.
			if (stopTime > 0) {
				jsonObject.put("stop", 1);
				jsonObject.put("stopTime", stopTime);
				jsonObject.put("radius", radius);
			}
			params.put("props", jsonObject);
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
		}

		return params.toString();
	}

}
