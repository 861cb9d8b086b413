/*
 * Holds one task record that serves three roles at once. Gson fills it from JSON, and the JSON key
 * id lands in taskID. ActiveAndroid stores its @Column fields in the task table through the
 * inherited Model machinery. Parcelable lets it travel between Android components. Parceling is a
 * fixed sequence: writeToParcel emits values in one order and CREATOR reads them back in that same
 * order, so the two lists must always change together.
 */
package com.ellaza.filedwork.model.bean.parser;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * 任务数据Bean
 *
 */
@Table(name = "task")
public class TaskSubBean extends Model implements Parcelable {

	@Column(name = "taskID", index = true)
	@SerializedName("id")
	private String taskID;

	@Column(name = "taskType")
	private int taskType;
	
		@Column(name = "taskDbType")
		private int taskDbType;

	@Column(name = "isTop")
	private int isTop;

	@Column(name = "status")
	private int status;

	@Column(name = "name")
	private String name;

	@Column(name = "feedbackModelId")
	private String feedbackModelId;

	@Column(name = "clientId")
	private String clientId;

	@Column(name = "clientName")
	private String clientName;

	@Column(name = "clientGeo")
	private String clientGeo;

	@Column(name = "description")
	private String description;

	@Column(name = "startTime")
	private String startTime;

	@Column(name = "endTime")
	private String endTime;

	@Column(name = "assignTime")
	private String assignTime;

	private Point point;

	@Column(name = "executorId")
	private String executorId;
	@Column(name = "executorName")
	private String executorName;

	@Column(name = "feedback")
	private boolean feedback;

	@Column(name = "finish")
	private boolean finish;

	@Column(name = "checkIn")
	private boolean checkIn;

	@Column(name = "checkOut")
	private boolean checkOut;

	@Column(name = "distance")
	private double distance;

	@Column(name = "lon")
	private double lon;

	@Column(name = "lat")
	private double lat;

	private String module;

	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public String getExecutorName() {
		return executorName;
	}

	public void setExecutorName(String executorName) {
		this.executorName = executorName;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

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

	public boolean isFeedback() {
		return feedback;
	}

	public void setFeedback(boolean feedback) {
		this.feedback = feedback;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public boolean isCheckIn() {
		return checkIn;
	}

	public void setCheckIn(boolean checkIn) {
		this.checkIn = checkIn;
	}

	public boolean isCheckOut() {
		return checkOut;
	}

	public void setCheckOut(boolean checkOut) {
		this.checkOut = checkOut;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public String getClientGeo() {
		return clientGeo;
	}

	public void setClientGeo(String clientGeo) {
		this.clientGeo = clientGeo;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getFeedbackModelId() {
		return feedbackModelId;
	}

	public void setFeedbackModelId(String feedbackModelId) {
		this.feedbackModelId = feedbackModelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public String getAssignTime() {
		return assignTime;
	}

	public void setAssignTime(String assignTime) {
		this.assignTime = assignTime;
	}

	/**
	 * Static accessor returning the same CREATOR object that the Android framework reads through
	 * the public field.
	 */
	public static Parcelable.Creator<TaskSubBean> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no special objects such as file descriptors.
		return 0;
	}
	
	public int getTaskDbType() {
		return taskDbType;
	}

	public void setTaskDbType(int taskDbType) {
		this.taskDbType = taskDbType;
	}
	
	/**
	 * Writes a subset of the fields in a fixed order, and that order, not any name, is what
	 * CREATOR relies on; flags is not consulted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.clientGeo);
		dest.writeString(this.clientId);
		dest.writeString(this.clientName);
		dest.writeString(this.feedbackModelId);
		dest.writeString(this.description);
		dest.writeString(this.name);
		dest.writeInt(this.isTop);
		dest.writeInt(this.status);
		dest.writeInt(this.taskType);
		// Second of three writes of description, each taking its own slot that the reader must
		// consume.
		dest.writeString(this.description);
		dest.writeString(this.taskID);
		// writeValue autoboxes each boolean to a Boolean and tags it with its type so readValue
		// can rebuild it.
		dest.writeValue(this.checkIn);
		dest.writeValue(this.checkOut);
		dest.writeValue(this.finish);
		dest.writeString(this.description);
		dest.writeString(this.startTime);
		dest.writeString(this.endTime);
		dest.writeString(this.assignTime);
		// Last value written; CREATOR finishes with the matching readDouble.
		dest.writeDouble(this.distance);
	}

	/**
	 * Rebuilds a bean by reading each value back in writeToParcel order. Shifting any single read
	 * hands every later field the wrong value; for example, reading taskID one slot early would
	 * give it the second description string.
	 */
	public static final Parcelable.Creator<TaskSubBean> CREATOR = new Parcelable.Creator<TaskSubBean>() {
		@Override
		public TaskSubBean createFromParcel(Parcel source) {
			// Built with the no-arg constructor, so any field that was never parceled keeps its
			// Java default of null, 0 or false.
			TaskSubBean result = new TaskSubBean();
			result.clientGeo = source.readString();
			result.clientId = source.readString();
			result.clientName = source.readString();
			result.feedbackModelId = source.readString();
			result.description = source.readString();
			result.name = source.readString();
			result.isTop = source.readInt();
			result.status = source.readInt();
			result.taskType = source.readInt();
			// Each description read overwrites the previous one, so after the third read the field
			// holds the last string written.
			result.description = source.readString();
			result.taskID = source.readString();
			// readValue returns Object, which is cast back to Boolean and unboxed into the
			// primitive field; the class loader argument is what Parcel uses to resolve the tagged
			// type.
			result.checkIn = (Boolean) source.readValue(Boolean.class.getClassLoader());
			result.checkOut = (Boolean) source.readValue(Boolean.class.getClassLoader());
			result.finish = (Boolean) source.readValue(Boolean.class.getClassLoader());
			result.description = source.readString();
			result.startTime = source.readString();
			result.endTime = source.readString();
			result.assignTime = source.readString();
			result.distance = source.readDouble();
			return result;
		}

		@Override
		public TaskSubBean[] newArray(int size) {
			// Supplies the empty array that Parcel fills when it unparcels an array of beans.
			return new TaskSubBean[size];
		}
	};
}
