package com.ellaza.filedwork.model.datebase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 回执单草稿Bean
 * feedbackID is the task id; feedbackCache holds the unsent form as text.
 */
@Table(name = "feedback")
public class FeedbackBean extends Model {

	@Column(name = "feedbackID", index = true)
	private String feedbackID;

	@Column(name = "feedbackCache")
	private String feedbackCache;

	public String getFeedbackID() {
		return feedbackID;
	}

	public void setFeedbackID(String feedbackID) {
		this.feedbackID = feedbackID;
	}

	public String getFeedbackCache() {
		return feedbackCache;
	}

	public void setFeedbackCache(String feedbackCache) {
		this.feedbackCache = feedbackCache;
	}
}
