package com.ellaza.filedwork.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ellaza.filedwork.BaseActivity;
import com.ellaza.filedwork.MBHttpURL;
import com.ellaza.filedwork.model.bean.parser.GetPermissionBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.LoginBean;
import com.ellaza.filedwork.model.bean.parser.TaskSizeBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.FieldServer;
import server.ServerState;

/**
 * The login round trip through the app's HttpLoader against the backend stand-in (stubs/server):
 * a wrong and a right password, then requests with and without the session. The JVM must run
 * with -Djdk.net.hosts.file=stubs/hosts so the app's host names reach 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRoundTripTest {

	private static final long TIMEOUT_MS = 30000;
	private static final String CUSTOMER_VISIT = "294a3b83-5c64-4248-b4ef-c1c359a13680";

	private Context context;
	private MGisSharedPreference share;

	@BeforeClass
	public static void startServer() throws Exception {
		FieldServer.start();
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		share = MGisSharedPreference.getInstance(context);
		share.putString("session_id", null);
		share.putString("token", null);
	}

	/** Keeps what HttpLoader hands to its callback. */
	private static class Answer implements BaseActivity.MBCallBack {
		final CountDownLatch done = new CountDownLatch(1);
		volatile Object bean;
		volatile int state = -1;
		volatile String error;

		@Override
		public void handler(Object object) {
			bean = object;
			done.countDown();
		}

		@Override
		public void handler(int state, Object object) {
			this.state = state;
			bean = object;
			done.countDown();
		}

		@Override
		public void handler(int code, int state) {
			done.countDown();
		}

		@Override
		public void handler(String error) {
			this.error = error;
			done.countDown();
		}
	}

	/** Runs one HttpLoader request and waits for its callback; state -1 means none. */
	private Answer request(String url, InterfaceType type, Map<String, String> params, int state)
			throws InterruptedException {
		Answer answer = new Answer();
		HttpLoader loader = state == -1 ? new HttpLoader(url, type, context, answer, params)
				: new HttpLoader(url, type, context, answer, params, state);
		loader.start();
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!answer.done.await(20, TimeUnit.MILLISECONDS)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("no answer from " + url, System.currentTimeMillis() < end);
		}
		assertNull("request failed: " + answer.error, answer.error);
		assertNotNull(answer.bean);
		return answer;
	}

	private LoginBean login(String loginId, String password) throws InterruptedException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", loginId);
		map.put("loginPwd", password);
		return (LoginBean) request(MBHttpURL.BASE_URL + "/login", InterfaceType.LOGIN, map, -1).bean;
	}

	private GetPermissionBean permission(String executorId) throws InterruptedException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("executorId", executorId);
		return (GetPermissionBean) request(MBHttpURL.BASE_URL + "/getPermission",
				InterfaceType.GET_PERMISSION, map, -1).bean;
	}

	@Test
	public void wrongPasswordIsRefusedAndOpensNoSession() throws Exception {
		LoginBean bean = login("lina", "wrong-password");

		assertEquals("106", bean.getMessage());
		assertFalse(bean.isResult());
		assertNull(bean.getData());
		assertNull(share.getString("session_id"));
		assertNull(share.getString("token"));
	}

	@Test
	public void rightPasswordAnswersTheAccountAndKeepsTheSession() throws Exception {
		LoginBean bean = login("lina", "staff123");

		assertEquals("0", bean.getMessage());
		assertTrue(bean.isResult());
		assertEquals("m-1002", bean.getData().getMonitorId());
		assertEquals("李娜", bean.getData().getMonitorName());
		assertEquals("13800000002", bean.getData().getPhone());
		assertEquals("星途示范商贸有限公司", bean.getData().getCompanyName());
		assertEquals("a-1002", bean.getData().getAccount().getId());
		assertEquals("1", bean.getData().getMode().getModeRole());
		assertNotNull(share.getString("session_id"));
		assertNotNull(share.getString("token"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void requestsWithTheSessionAreAnswered() throws Exception {
		String monitorId = login("lina", "staff123").getData().getMonitorId();

		GetPermissionBean permission = permission(monitorId);
		assertEquals("0", permission.getMessage());
		assertTrue(permission.getData().size() > 1);
		List<String> ids = new ArrayList<String>();
		for (GetPermissionBean.DataInfo info : permission.getData()) {
			ids.add(info.getId());
			if (info.getId().equals(CUSTOMER_VISIT)) {
				assertEquals("客户拜访", info.getName());
				List<Map<String, Object>> children = (List<Map<String, Object>>) info.getChildren();
				assertEquals(1, children.size());
				assertEquals(CUSTOMER_VISIT, children.get(0).get("parentId"));
				assertEquals("新增", children.get(0).get("name"));
			}
		}
		assertTrue(ids.contains(CUSTOMER_VISIT));

		Map<String, String> map = new HashMap<String, String>();
		map.put("module", "customervisit");
		map.put("executorId", monitorId);
		Answer answer = request(MBHttpURL.BASE_URL + "/task/task!getCurrentTaskCount.action",
				InterfaceType.TASK_SIZE, map, 1001);
		assertEquals(1001, answer.state);
		TaskSizeBean size = (TaskSizeBean) answer.bean;
		assertEquals("0", size.getMessage());
		int open = 0;
		for (ServerState.Task task : FieldServer.state().site(ServerState.MAIN).tasks) {
			if (task.module.equals("customervisit") && task.executorId.equals(monitorId) && !task.finish) {
				open++;
			}
		}
		assertTrue(open > 0);
		assertEquals(open, size.getSize());
	}

	@Test
	public void requestWithoutSessionIsAskedToLogIn() throws Exception {
		GetPermissionBean bean = permission("m-1002");

		// ResponseCode B_NO_LOGIN
		assertEquals("1", bean.getMessage());
		assertFalse(bean.isResult());
		assertNull(bean.getData());
	}

	@Test
	public void requestWithAnUnknownSessionIsToldItExpired() throws Exception {
		share.putString("session_id", "0123456789ABCDEF0123456789ABCDEF");
		share.putString("token", "0123456789abcdef01234567");

		GetPermissionBean bean = permission("m-1002");

		// ResponseCode B_SESSION_EXPIRES
		assertEquals("4", bean.getMessage());
		assertNull(bean.getData());
	}
}
