package server;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Endpoints of the backend stand-in (see FieldServer) for the settings screens: the change of
 * the own password and phone, the company's contacts, and the download of a version's apk that
 * the version record (MobileApi.version) points at.
 */
final class SettingsApi {

	static final String APK_TYPE = "application/vnd.android.package-archive";

	private SettingsApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/lbs/lbs!clientUpdate.action", new FieldServer.Route(true, SettingsApi::clientUpdate));
		mobile.put("/lbs/lbs!searchContact.action", new FieldServer.Route(true, SettingsApi::searchContact));
		mobile.put("/version/version!download.action", new FieldServer.Route(false, SettingsApi::download));
	}

	/**
	 * definitionIds (the monitorId of the session's user), oldCipher (the current password),
	 * newCipher and newPhone: sets the user's password and phone.
	 */
	static Reply clientUpdate(Request request) {
		if (request.isBlank("definitionIds")) {
			return Reply.message(ResponseConstant.LBS_UPDATE_ID_NOT_NULL);
		}
		if (request.isBlank("oldCipher")) {
			return Reply.message(ResponseConstant.LBS_UPDATE_OLDPWD_NOT_NULL);
		}
		if (request.isBlank("newCipher")) {
			return Reply.message(ResponseConstant.LBS_UPDATE_NEWPWD_NOT_NULL);
		}
		if (request.isBlank("newPhone")) {
			return Reply.message(ResponseConstant.LBS_UPDATE_PHONE_NOT_NULL);
		}
		ServerState.User user = request.site().userByMonitorId(request.param("definitionIds"));
		if (user != request.session.user) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		if (!user.password.equals(request.param("oldCipher"))) {
			return Reply.message(ResponseConstant.LBS_UPDATE_OLDPWD_ERROR);
		}
		user.password = request.param("newCipher");
		user.phone = request.param("newPhone");
		return Reply.message(ResponseConstant.B_SUCCESS);
	}

	/**
	 * The users of the session's company by department, in the order of the user list:
	 * data {"<department>": [{"name", "phone"}, ...], ...}.
	 */
	static Reply searchContact(Request request) {
		Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
		for (ServerState.User user : request.site().users) {
			// a user of no department is listed under the company
			String department = user.department != null ? user.department : request.site().company.name;
			JsonArray group = groups.get(department);
			if (group == null) {
				group = new JsonArray();
				groups.put(department, group);
			}
			JsonObject contact = new JsonObject();
			contact.addProperty("name", user.name);
			contact.addProperty("phone", user.phone);
			group.add(contact);
		}
		JsonObject data = new JsonObject();
		for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
			data.add(group.getKey(), group.getValue());
		}
		return Reply.data(data);
	}

	/** versionCode: the apk of that version (see apk). */
	static Reply download(Request request) throws IOException {
		for (ServerState.Version version : request.state.versions) {
			if (String.valueOf(version.versionCode).equals(request.param("versionCode"))) {
				return Reply.bytes(APK_TYPE, apk(version));
			}
		}
		return Reply.status(404, "Not Found");
	}

	/**
	 * The apk of a version, which stands in for the build of that version: a zip archive whose
	 * version.properties names the package, the versionCode and the versionName.
	 */
	static byte[] apk(ServerState.Version version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry entry = new ZipEntry("version.properties");
		entry.setTime(0);
		zip.putNextEntry(entry);
		zip.write(("package=com.ellaza.filedwork\nversionCode=" + version.versionCode + "\nversionName="
				+ version.versionName + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
