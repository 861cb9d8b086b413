package com.ellaza.filedwork.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Update;
import com.ellaza.filedwork.model.bean.parser.LocationBean;
import com.ellaza.filedwork.model.bean.parser.ReportCacheBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dao managers on ActiveAndroid's SQLite database: save, select with where, order and limit,
 * update and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.activeandroid.app.Application.class)
public class DaoManagersTest {

	private static TaskSubBean task(String id, String name, int status, int isTop, String endTime) {
		TaskSubBean task = new TaskSubBean();
		task.setTaskID(id);
		task.setName(name);
		task.setStatus(status);
		task.setIsTop(isTop);
		task.setEndTime(endTime);
		return task;
	}

	private static List<String> ids(List<TaskSubBean> tasks) {
		List<String> ids = new ArrayList<String>();
		for (TaskSubBean task : tasks) {
			ids.add(task.getTaskID());
		}
		return ids;
	}

	private static MBTaskManager saveCustomerTasks() {
		List<TaskSubBean> tasks = Arrays.asList(task("t1", "shop north", 1, 0, "2015-03-03"), task("t2", "shop south", 2, 0, "2015-03-01"),
				task("t3", "office", 3, 1, "2015-03-09"), task("t4", "depot", 4, 0, "2015-03-02"));
		MBTaskManager manager = new MBTaskManager(tasks, MBTaskManager.STATE_DB_CUSTOMER);
		manager.saveTasks();
		return manager;
	}

	@Test
	public void saveTasksStoresFieldsOncePerTypeAndScopesQueriesByType() {
		MBTaskManager manager = saveCustomerTasks();
		TaskSubBean again = task("t1", "renamed", 1, 0, "2015-03-03");
		new MBTaskManager(Arrays.asList(again), MBTaskManager.STATE_DB_CUSTOMER).saveTasks();

		assertEquals(4, manager.getSize());
		assertEquals("shop north", manager.getTask("t1").getName());
		assertEquals(MBTaskManager.STATE_DB_CUSTOMER, manager.getTask("t1").getTaskDbType());
		assertEquals(0, new MBTaskManager(MBTaskManager.STATE_DB_WORK_EXPAND).getSize());
		assertNull(new MBTaskManager(MBTaskManager.STATE_DB_WORK_EXPAND).getTask("t1"));

		TaskSubBean full = task("t9", "full", 2, 0, "2015-04-01");
		full.setTaskDbType(MBTaskManager.STATE_DB_CUSTOMER);
		full.setCheckIn(true);
		full.setDistance(12.5);
		manager.saveTask(full);
		TaskSubBean read = manager.getTask("t9");
		assertNotNull(read);
		assertTrue(read.isCheckIn());
		assertEquals(12.5, read.getDistance(), 0);
	}

	@Test
	public void whereOrderAndLimit() {
		MBTaskManager manager = saveCustomerTasks();

		// pending is status 1 or 3, isTop first, then endTime ascending
		assertEquals(Arrays.asList("t3", "t1"), ids(manager.getTasks(1, 1, 0, 10)));
		assertEquals(Arrays.asList("t3", "t2", "t4", "t1"), ids(manager.getTasks(-1, 1, 0, 10)));
		// LIMIT offset,count
		assertEquals(Arrays.asList("t2", "t4"), ids(manager.getTasks(-1, 1, 1, 2)));
		assertEquals(Arrays.asList("t1", "t2"), ids(manager.getSearchTasks("shop")));
		assertEquals(2, manager.getUnBeginTaskSize());
		assertEquals(1, manager.getProcressTaskSize());
	}

	@Test
	public void saveOfALoadedTaskAndUpdateChangeTheRow() {
		MBTaskManager manager = saveCustomerTasks();

		TaskSubBean t1 = manager.getTask("t1");
		t1.setStatus(2);
		manager.saveTask(t1);
		assertEquals(4, manager.getSize());
		assertEquals(2, manager.getTask("t1").getStatus());

		new Update(TaskSubBean.class).set("status=?", 4).where("taskID=?", "t2").execute();
		assertEquals(4, manager.getTask("t2").getStatus());
		assertEquals(Arrays.asList("t1"), ids(manager.getProcessState()));
	}

	@Test
	public void deleteRemovesOnlyMatchingRows() {
		MBTaskManager manager = saveCustomerTasks();
		MBTaskManager other = new MBTaskManager(Arrays.asList(task("t1", "other", 1, 0, "2015-03-03")), MBTaskManager.STATE_DB_STORE_INSPECTION);
		other.saveTasks();

		manager.deleteFinishedAndTimeLimit();
		assertEquals(Arrays.asList("t2", "t1"), ids(manager.getTasks(-1, 1, 0, 10)));
		manager.delete("t1");
		assertNull(manager.getTask("t1"));
		manager.deleteAll();
		assertEquals(0, manager.getSize());
		assertEquals(1, other.getSize());
	}

	@Test
	public void locationAndReportManagers() {
		MBLocationManager locations = new MBLocationManager();
		for (String time : new String[] { "2015-03-01 08:00:00", "2015-03-01 09:30:00", "2015-03-01 09:00:00" }) {
			LocationBean bean = new LocationBean();
			bean.setCatchTime(time);
			bean.setLlk("llk " + time);
			bean.setStopTime(60000L);
			locations.saveTask(bean);
		}
		assertEquals("2015-03-01 09:30:00", locations.getTopLocation().getCatchTime());
		assertEquals("llk 2015-03-01 09:00:00", locations.getLocationBean("2015-03-01 09:00:00").getLlk());
		assertEquals(60000L, locations.getLocationYijuBean("llk 2015-03-01 08:00:00").getStopTime());
		assertEquals(3, locations.getLocationList().size());
		locations.deleteAll();
		assertNull(locations.getTopLocation());

		assertNull(MBReportCacheManger.getReport());
		ReportCacheBean report = new ReportCacheBean();
		report.setReportContent("done");
		report.setSave(true);
		MBReportCacheManger.saveReport(report);
		assertEquals("done", MBReportCacheManger.getReport().getReportContent());
		assertTrue(MBReportCacheManger.getReport().isSave());
		MBReportCacheManger.deleteAll();
		assertNull(MBReportCacheManger.getReport());
	}
}
