package com.ellaza.filedwork.model.bean.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 轨迹详情Bean
 * The JSON key "data" maps to rows, a list of track segments. Each segment is a list of point
 * objects whose "locate" value is the point as JSON text; the track screen parses that text into
 * a Locate.
 */
public class TrackDetailBean {

	@SerializedName("data")
	private List<Object> rows;

	private boolean result;

	private String message;

	public List<Object> getRows() {
		return rows;
	}

	public void setRows(List<Object> rows) {
		this.rows = rows;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * One track point. time is the fix time and stopTime the time spent there, both in
	 * milliseconds. startPoint and endPoint are set by the summary screen, not sent by the server.
	 * Static, because it is parsed on its own from the "locate" text.
	 */
	public static class Locate implements Cloneable {
		private double lon;
		private double lat;
		private long time;
		private long stopTime;
		private boolean startPoint;
		private boolean endPoint;

		public double getLon() {
			return lon;
		}

		public void setLon(double lon) {
			this.lon = lon;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public long getStopTime() {
			return stopTime;
		}

		public void setStopTime(long stopTime) {
			this.stopTime = stopTime;
		}

		public boolean isStartPoint() {
			return startPoint;
		}

		public void setStartPoint(boolean startPoint) {
			this.startPoint = startPoint;
		}

		public boolean isEndPoint() {
			return endPoint;
		}

		public void setEndPoint(boolean endPoint) {
			this.endPoint = endPoint;
		}

		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
