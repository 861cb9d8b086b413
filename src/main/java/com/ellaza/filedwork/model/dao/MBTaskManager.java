/*
 * Stores and queries task rows of one category in the local database through ActiveAndroid
 * queries. Each instance is bound to one taskDbType value, one of the three STATE_DB_ constants or
 * any other int. Every read and delete filters on that column, so managers built with different
 * types see separate sets of rows. Paged listings combine a status filter, an order that puts rows
 * with a higher isTop first, and a LIMIT built from start and end. The count methods load the
 * matching rows and return the list size.
 */
package com.ellaza.filedwork.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MBTaskManager {
	/**
	 * 客户拜访数据库
	 */
	public static final int STATE_DB_CUSTOMER = 1001;
	/**
	 * 门店访察数据库
	 */
	public static final int STATE_DB_STORE_INSPECTION = 1002;
	/**
	 * 工作拓展数据库
	 */
	public static final int STATE_DB_WORK_EXPAND = 1003;
	/**
	 * Category value matched against the taskDbType column in every read and delete, and written
	 * into each new row by saveTasks.
	 */
	private int taskDbType;
	/**
	 * Only read by saveTasks; it stays null when the one-argument constructor is used, so
	 * saveTasks needs the two-argument one.
	 */
	private List<TaskSubBean> taskList;

	public MBTaskManager(int taskDbType) {
		this.taskDbType = taskDbType;
	}

	public MBTaskManager(List<TaskSubBean> taskList, int taskDbType) {
		this.taskDbType = taskDbType;
		this.taskList = taskList;
	}

	/**
	 * Inserts each listed task whose taskID is not yet stored for this category, stamping it with
	 * taskDbType first; tasks already present are left as they are, not updated. All inserts share
	 * one transaction, and endTransaction in finally commits only if setTransactionSuccessful was
	 * reached, so an exception partway keeps none of the new rows.
	 */
	public void saveTasks() {
		ActiveAndroid.beginTransaction();
		try {
			TaskSubBean bean = null;
			for (TaskSubBean subTask : taskList) {
				// Lookup is per category, so the same taskID stored under another taskDbType does
				// not block the insert.
				bean = getTask(subTask.getTaskID());
				if (bean == null) {
					subTask.setTaskDbType(taskDbType);
					subTask.save();
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Saves the task as given; unlike saveTasks it neither checks for an existing taskID nor sets
	 * taskDbType.
	 */
	public void saveTask(TaskSubBean task) {
		ActiveAndroid.beginTransaction();
		try {
			task.save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}

	}
	public TaskSubBean getTask(String taskID) {
		// executeSingle gives the first matching row, or null when none matches.
		TaskSubBean bean = new Select().from(TaskSubBean.class).where("taskDbType=? and taskID=?", taskDbType, taskID).executeSingle();
		return bean;
	}

	public TaskSubBean getLatestAssinTime() {
		// Descending assignTime makes the single returned row the most recently assigned in this
		// category, or null if the category has no rows.
		TaskSubBean bean = new Select().from(TaskSubBean.class).where("taskDbType=?", taskDbType).orderBy("assignTime DESC").executeSingle();
		return bean;
	}

	public void updateTask(String taskID, TaskSubBean taskBean) {
		new Update(TaskSubBean.class).set(taskID, taskBean).execute();
	}
	/**
	 * 
	 * @param type
	 *            任务状态(全部:-1,待执行:1:执行中:2)
	 * @param sort
	 *            排序方式(默认:0;截止时间:1;距离最近:2;最新分配:3)
	 * @param start
	 * @param end
	 * @return
	 */
	public List<TaskSubBean> getTasks(int type, int sort, int start, int end) {
		List<TaskSubBean> taskBeans = null;
		// Sorts 1 to 3 go to the helper pairs, with type -1 meaning no status filter; any other
		// sort uses the default end-time order. The helpers treat any type other than -1 and 2 as
		// statuses 1 and 3, while the default branch does so only for type 1 and treats any type
		// other than 1 and 2 as all tasks. Example: type 5 with sort 1 lists statuses 1 and 3, but
		// with sort 0 lists everything.
		switch (sort) {
		case 1:
			if (type != -1) {
				taskBeans = getSortEndTimeTasks(type, start, end);
			} else {
				taskBeans = getSortEndTimeTasks(start, end);
			}
			break;
		case 2:
			if (type != -1) {
				taskBeans = getSortDistanceTasks(type, start, end);
			} else {
				taskBeans = getSortDistanceTasks(start, end);
			}
			break;
		case 3:
			if (type != -1) {
				taskBeans = getSortAssignTimeTasks(type, start, end);
			} else {
				taskBeans = getSortAssignTimeTasks(start, end);
			}
			break;
		default:
			if (type == 1) {// 待执行
				// Type 1 lists statuses 1 and 3 together. SQLite reads LIMIT start,end as offset
				// start and row count end, so start 20 and end 10 give rows 21 to 30.
				taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status in(1,3)", taskDbType).orderBy("isTop DESC,endTime ASC")
						.limit(start + "," + end).execute();
			} else if (type == 2) {// 执行中
				taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status=?", taskDbType, type).orderBy("isTop DESC,endTime ASC")
						.limit(start + "," + end).execute();
			} else {// 全部
				taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=?", taskDbType).orderBy("isTop DESC,endTime ASC").limit(start + "," + end)
						.execute();// 结束时间升序
			}
			break;
		}
		return taskBeans;
	}
	/**
	 * 全部任务分页
	 * @param start
	 * @param end
	 * @return
	 */
	private List<TaskSubBean> getSortEndTimeTasks(int start, int end) {
		return new Select().from(TaskSubBean.class).where("taskDbType=?", taskDbType).orderBy("isTop DESC,endTime ASC").limit(start + "," + end).execute();
	}

	/**
	 * Type 2 selects status 2; every other type, including 1, selects statuses 1 and 3.
	 */
	private List<TaskSubBean> getSortEndTimeTasks(int type, int start, int end) {
		List<TaskSubBean> taskBeans;
		if (type == 2) {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status=?", taskDbType, 2).orderBy("isTop DESC,endTime ASC")
					.limit(start + "," + end).execute();
		} else {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status in(1,3)", taskDbType).orderBy("isTop DESC,endTime ASC")
					.limit(start + "," + end).execute();
		}
		return taskBeans;
	}

	private List<TaskSubBean> getSortDistanceTasks(int start, int end) {
		// Nearest first by the stored distance column, after the isTop ordering.
		return new Select().from(TaskSubBean.class).where("taskDbType=?", taskDbType).orderBy("isTop DESC,distance ASC").limit(start + "," + end).execute();
	}

	private List<TaskSubBean> getSortDistanceTasks(int type, int start, int end) {
		List<TaskSubBean> taskBeans;
		if (type == 2) {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status=?", taskDbType, 2).orderBy("isTop DESC,distance ASC")
					.limit(start + "," + end).execute();
		} else {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status in(1,3)", taskDbType).orderBy("isTop DESC,distance ASC")
					.limit(start + "," + end).execute();
		}
		return taskBeans;
	}

	private List<TaskSubBean> getSortAssignTimeTasks(int start, int end) {
		// Newest assignment first, after the isTop ordering.
		return new Select().from(TaskSubBean.class).where("taskDbType=?", taskDbType).orderBy("isTop DESC,assignTime DESC").limit(start + "," + end)
				.execute();
	}

	private List<TaskSubBean> getSortAssignTimeTasks(int type, int start, int end) {
		List<TaskSubBean> taskBeans;
		if (type == 2) {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status=?", taskDbType, 2).orderBy("isTop DESC,assignTime DESC")
					.limit(start + "," + end).execute();
		} else {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status in(1,3)", taskDbType).orderBy("isTop DESC,assignTime DESC")
					.limit(start + "," + end).execute();
		}
		return taskBeans;
	}

	public List<TaskSubBean> getSearchTasks(String search) {
		// Unpaged and unsorted match of the text anywhere in name; SQL LIKE treats % and _ inside
		// the text as wildcards.
		List<TaskSubBean> taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and  name like?", taskDbType, "%" + search + "%").execute();
		return taskBeans;
	}
	/**
	 * 
	 * @param search
	 *            搜索词
	 * @param status
	 *            (未执行:1,执行中:2)
	 * @param start
	 * @param end
	 * @return
	 */
	public List<TaskSubBean> getSearchTasks(String search, int status, int start, int end) {
		// Returns null for any status other than 1 and 2, and rows come in the database's default
		// order because no orderBy is applied.
		List<TaskSubBean> taskBeans = null;
		if (status == 2) {// 执行中
			// Null, empty or whitespace-only text drops the name filter in this branch.
			if (search == null || search.trim().length() <= 0) {
				taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status=?", taskDbType, status).limit(start + "," + end).execute();
			} else {
				taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status=? and  name like?", taskDbType, status, "%" + search + "%")
						.limit(start + "," + end).execute();
			}
		} else if (status == 1) {// 未执行
			// Here only null or empty text drops the filter; whitespace-only text is matched as a
			// pattern.
			if (search == null || search.length() <= 0) {
				taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status in(1,3)", taskDbType).limit(start + "," + end).execute();
			} else {
				taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status in(1,3) and  name like?", taskDbType, "%" + search + "%")
						.limit(start + "," + end).execute();
			}
		} 
		return taskBeans;
	}
	
	/**
	 * Status -1 counts the whole category, and any status other than 1, 2 or -1 yields 0.
	 */
	public int getSearchTaskSize(int status) {
		List<TaskSubBean> taskBeans = null;
		if (status == 2) {// 执行中
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status=?", taskDbType, status).execute();
		} else if (status == 1) {// 未执行
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status in(1,3)", taskDbType).execute();
		} else if (status == -1) {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=?", taskDbType).execute();
		}
		return taskBeans != null ? taskBeans.size() : 0;
	}
	
	/**
	 * Same status mapping as the one-argument count, with the name filter always applied.
	 */
	public int getSearchTaskSize(String search, int status) {
		List<TaskSubBean> taskBeans = null;
		if (status == 2) {// 执行中
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status=? and  name like?", taskDbType, status, "%"+search+"%").execute();
		} else if (status == 1) {// 未执行
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and status in(1,3) and  name like?", taskDbType, "%"+search+"%").execute();
		} else if (status == -1) {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and  name like?", taskDbType, "%"+search+"%").execute();
		}
		return taskBeans != null ? taskBeans.size() : 0;
	}


	/**
	 * 全部查询分页
	 * @param search
	 * @param start
	 * @param end
	 * @return
	 */
	public List<TaskSubBean> getSearchTasks(String search, int start, int end) {
		List<TaskSubBean> taskBeans;
		// Null or empty text returns a plain page of the whole category.
		if (search == null || search.length() <= 0) {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=?", taskDbType).limit(start + "," + end).execute();
		} else {
			taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and  name like?", taskDbType, "%" + search + "%")
					.limit(start + "," + end).execute();
		}
		return taskBeans;
	}

	/**
	 * 
	 * @return 执行中的任务
	 */
	public List<TaskSubBean> getProcessState() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		df.format(new Date());
		// Every status 2 row of this category, unpaged and unsorted.
		List<TaskSubBean> taskBeans = new Select().from(TaskSubBean.class).where("taskDbType=? and  status=?", taskDbType, 2).execute();
		return taskBeans;
	}

	/**
	 * 
	 * @return 待执行 任务数目
	 */
	public int getUnBeginTaskSize() {
		// Statuses 1 and 3 count as waiting, the same set type 1 lists in getTasks.
		List<TaskSubBean> bytes = new Select().from(TaskSubBean.class).where("taskDbType=? and  status in(1,3)", taskDbType).execute();
		return bytes != null ? bytes.size() : 0;
	}

	/**
	 * 
	 * @return 执行中 任务数目
	 */
	public int getProcressTaskSize() {
		List<TaskSubBean> bytes = new Select().from(TaskSubBean.class).where("taskDbType=? and  status=?", taskDbType, 2).execute();
		return bytes != null ? bytes.size() : 0;
	}

	/**
	 * Task里面所有的对象
	 * 
	 * @return
	 */
	public List<TaskSubBean> getTasks() {
		return new Select().from(TaskSubBean.class).where("taskDbType=?", taskDbType).execute();
	}

	public int getSize() {
		// Loads every row of the category just to count them.
		List<TaskSubBean> taskBeans = getTasks();
		return taskBeans != null ? taskBeans.size() : 0;
	}

	/**
	 * 删除状态为3或4的任务
	 */
	public void deleteFinishedAndTimeLimit() {
		// Removes statuses 3 and 4; status 3 rows are also among those listed and counted as
		// waiting elsewhere.
		new Delete().from(TaskSubBean.class).where("taskDbType=? and  status in(3,4)", taskDbType).execute();
	}

	public void delete(String taskID) {
		new Delete().from(TaskSubBean.class).where("taskDbType=? and  taskID=?", taskDbType, taskID).execute();
	}

	public void deleteScope(int id) {
		// Removes this category's rows whose ActiveAndroid Id is at least id, for example id 50
		// deletes ids 50, 51 and up.
		new Delete().from(TaskSubBean.class).where("taskDbType=? and  Id>=?", taskDbType, id).execute();
	}


	public void deleteAll() {
		// Limited to this category; rows of other taskDbType values stay.
		new Delete().from(TaskSubBean.class).where("taskDbType=?", taskDbType).execute();
	}

}
