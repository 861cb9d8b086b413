package server;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the mobile API of the backend stand-in (see FieldServer), computed from the
 * ServerState and the request. The answers are the JSON the app's parser beans read.
 */
final class MobileApi {

	private MobileApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile) {
		mobile.put("/login", new FieldServer.Route(false, MobileApi::login));
		mobile.put("/clear", new FieldServer.Route(true, MobileApi::clear));
		mobile.put("/getPermission", new FieldServer.Route(true, MobileApi::getPermission));
		mobile.put("/task/task!getCurrentTaskCount.action", new FieldServer.Route(true, MobileApi::currentTaskCount));
		mobile.put("/version/version!getVersion.action", new FieldServer.Route(false, MobileApi::version));
	}

	/**
	 * loginId and loginPwd. On the demo server the password may also be the SMS code last sent
	 * to the account's phone. Success opens a session and sets its JSESSIONID and token cookies.
	 */
	static Reply login(Request request) {
		if (request.isBlank("loginId") || request.isBlank("loginPwd")) {
			return Reply.message(ResponseConstant.LOGIN_IDORPWD_NOTNULL);
		}
		String loginId = request.param("loginId");
		String password = request.param("loginPwd");
		ServerState.User user = request.site().userByLoginId(loginId);
		boolean passed = user != null && (user.password.equals(password)
				|| (ServerState.DEMO.equals(request.siteName)
						&& request.state.checkSmsCode(request.siteName, user.phone, password)));
		if (!passed) {
			return Reply.message(ResponseConstant.LOGIN_IDORPWD_ERROR);
		}
		ServerState.Session session = request.state.openSession(request.siteName, user);
		JsonObject account = new JsonObject();
		account.addProperty("id", user.accountId);
		JsonObject mode = new JsonObject();
		mode.addProperty("modeRole", user.modeRole);
		JsonObject data = new JsonObject();
		data.addProperty("monitorId", user.monitorId);
		data.addProperty("monitorName", user.name);
		data.addProperty("phone", user.phone);
		data.addProperty("companyName", request.site().companyOf(user).name);
		data.add("account", account);
		data.add("mode", mode);
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		json.add("data", data);
		return Reply.json(json)
				.cookie("JSESSIONID=" + session.id + "; Path=/; HttpOnly")
				.cookie("token=" + session.token + "; Path=/");
	}

	/** Ends the session. */
	static Reply clear(Request request) {
		request.state.endSession(request.session);
		return Reply.message(ResponseConstant.B_SUCCESS);
	}

	/**
	 * The menu modules granted to executorId (the session's user when it is not sent), in the
	 * order of the module list, each with its granted sub permissions as children.
	 */
	static Reply getPermission(Request request) {
		ServerState.User user = executor(request);
		if (user == null) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		JsonArray data = new JsonArray();
		for (ServerState.Module module : request.state.modules) {
			List<String> granted = user.permissions.get(module.id);
			if (granted == null) {
				continue;
			}
			JsonArray children = new JsonArray();
			for (ServerState.Child child : module.children) {
				if (granted.contains(child.name)) {
					JsonObject item = new JsonObject();
					item.addProperty("id", child.id);
					item.addProperty("parentId", module.id);
					item.addProperty("name", child.name);
					children.add(item);
				}
			}
			JsonObject item = new JsonObject();
			item.addProperty("id", module.id);
			item.addProperty("name", module.name);
			item.addProperty("theorder", module.theorder);
			item.add("children", children);
			data.add(item);
		}
		return Reply.data(data);
	}

	/**
	 * module ("customervisit", "shopinspect" or "businessfind") and executorId: the number of
	 * that executor's unfinished tasks of the module.
	 */
	static Reply currentTaskCount(Request request) {
		String module = request.param("module");
		ServerState.User user = executor(request);
		if (user == null || !("customervisit".equals(module) || "shopinspect".equals(module)
				|| "businessfind".equals(module))) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		int size = 0;
		for (ServerState.Task task : request.site().tasks) {
			if (task.module.equals(module) && user.monitorId.equals(task.executorId) && !task.finish) {
				size++;
			}
		}
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		json.addProperty("size", size);
		return Reply.json(json);
	}

	/**
	 * The newest version record, flat in the envelope as the update agent reads it: versionCode,
	 * version (its name), updateLog, path (where its apk is downloaded) and target_size (the
	 * apk's bytes).
	 */
	static Reply version(Request request) throws IOException {
		ServerState.Version newest = request.state.newestVersion();
		if (newest == null) {
			return Reply.message(ResponseConstant.CANNOT_FIND_VERSION_FILE);
		}
		JsonObject json = Reply.envelope(ResponseConstant.B_SUCCESS);
		json.addProperty("versionCode", newest.versionCode);
		json.addProperty("version", newest.versionName);
		json.addProperty("updateLog", newest.updateLog);
		json.addProperty("path", newest.path);
		json.addProperty("target_size", SettingsApi.apk(newest).length);
		return Reply.json(json);
	}

	/** The user named by executorId on the request's site, else the session's user. */
	private static ServerState.User executor(Request request) {
		if (request.isBlank("executorId")) {
			return request.session.user;
		}
		return request.site().userByMonitorId(request.param("executorId"));
	}
}
