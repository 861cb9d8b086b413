package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the backend stand-in (see FieldServer). It is seeded from seed.json: the
 * menu modules the app knows, the app versions and the service packages, and per site ("main" is
 * the company server, "demo" the experience server on fielddemo.*) one company with its users,
 * tasks and business data. It also keeps the open sessions and the SMS codes sent out.
 * Callers hold the lock of this object (FieldServer serialises the requests on it).
 */
public class ServerState {

	public static final String MAIN = "main";
	public static final String DEMO = "demo";

	/** One menu entry; the ids are the ones MBMainActivity switches on. */
	public static class Module {
		public String id;
		public String name;
		public int theorder;
		public List<Child> children;
	}

	/** A sub permission of a module, e.g. "新增" or "修改". */
	public static class Child {
		public String id;
		public String name;
	}

	public static class Version {
		public int versionCode;
		public String versionName;
		public String updateLog;
		public String path;
		public long size;
		public String md5;
	}

	public static class Company {
		public String id;
		public String name;
		/** Licence state on the market server: status "free", paid false. */
		public JsonObject enterprise;
		/** The users of a company registered on the market server (RegisterApi); null for the seeded one. */
		public List<User> users;
	}

	public static class User {
		public String accountId;
		public String monitorId;
		public String loginId;
		public String password;
		public String name;
		public String phone;
		public String email;
		/** The department the contacts list groups the user under. */
		public String department;
		/** "manager" or "staff". */
		public String role;
		/** "0" uploads positions while logged in, "1" while on duty. */
		public String modeRole;
		public List<String> leaderIds;
		public String attendanceRuleId;
		/** Granted module id -> names of the granted sub permissions. */
		public LinkedHashMap<String, List<String>> permissions;
	}

	public static class Task {
		public String id;
		public String name;
		/** "customervisit" (100), "shopinspect" (101) or "businessfind" (102). */
		public String module;
		public int taskType;
		public String executorId;
		public String clientId;
		public String clientName;
		public String feedbackModelId;
		public int isTop;
		public String description;
		public String startTime;
		public String endTime;
		public String assignTime;
		public boolean feedback;
		public boolean checkIn;
		public boolean checkOut;
		public boolean finish;
		public double lon;
		public double lat;
		/**
		 * The open round of the task (TaskApi): the times of its two visit steps and its feedback;
		 * null until the first step.
		 */
		public JsonObject round;
		/** The finished rounds, oldest first (TaskApi); null when none. */
		public JsonArray history;
	}

	/** One server's data. The JSON arrays are the records the later endpoints serve. */
	public static class Site {
		public Company company;
		public List<User> users;
		public List<Task> tasks;
		public JsonArray classifies;
		public JsonArray customers;
		public JsonArray stores;
		public JsonArray competitors;
		public JsonArray feedbackTemplates;
		public JsonArray attendanceRules;
		public JsonArray fences;
		public JsonArray orders;
		/** Attendance records (see ScreensApi.recordList); null when the seed has none. */
		public JsonArray checkRecords;
		/**
		 * Positions uploaded to the track upload address (ScreensApi.updatesPoint) and by the
		 * background uploads (MonitorApi), each with the monitorId of its user.
		 */
		public JsonArray uploadedPoints = new JsonArray();
		/** The records' photos (see RecordsApi): attId, fileName, data (Base64). */
		public JsonArray attachments = new JsonArray();
		/** Attendance photos by id (AttendanceApi). */
		public Map<String, byte[]> attendancePhotos = new HashMap<String, byte[]>();
		/** Work reports (see ReportApi); null when the seed has none. */
		public List<ReportApi.Report> reports;
		/** Shared days of tracks, invitation codes and short links (TrackApi). */
		public List<TrackApi.Share> sharedTracks = new ArrayList<TrackApi.Share>();
		public List<TrackApi.Invitation> invitations = new ArrayList<TrackApi.Invitation>();
		public Map<String, String> shortLinks = new HashMap<String, String>();
		/** The companies registered on the market server (RegisterApi), each with its users. */
		public List<Company> registered = new ArrayList<Company>();

		/** The users of the site's company and of the registered ones. */
		public List<User> allUsers() {
			List<User> all = new ArrayList<User>(users);
			for (Company other : registered) {
				all.addAll(other.users);
			}
			return all;
		}

		/** The registered company the user belongs to, else the site's company. */
		public Company companyOf(User user) {
			for (Company other : registered) {
				if (other.users.contains(user)) {
					return other;
				}
			}
			return company;
		}

		public User userByLoginId(String loginId) {
			for (User user : allUsers()) {
				if (user.loginId.equals(loginId)) {
					return user;
				}
			}
			return null;
		}

		public User userByMonitorId(String monitorId) {
			for (User user : allUsers()) {
				if (user.monitorId.equals(monitorId)) {
					return user;
				}
			}
			return null;
		}
	}

	public static class Session {
		public String id;
		public String token;
		public String site;
		public User user;
	}

	/** The layout of seed.json. */
	private static class Seed {
		List<Module> modules;
		List<Version> versions;
		JsonArray servicePackages;
		Map<String, Site> sites;
	}

	public final List<Module> modules;
	public final List<Version> versions;
	public final JsonArray servicePackages;
	public final Map<String, Site> sites;

	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** site + "/" + phone -> the last SMS code sent to that phone and not used yet. */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	private ServerState(Seed seed) {
		modules = seed.modules;
		versions = seed.versions != null ? seed.versions : new ArrayList<Version>();
		servicePackages = seed.servicePackages != null ? seed.servicePackages : new JsonArray();
		sites = seed.sites;
	}

	public static ServerState load(Reader reader) {
		return new ServerState(new Gson().fromJson(reader, Seed.class));
	}

	public Site site(String name) {
		return sites.get(name);
	}

	public Session openSession(String site, User user) {
		Session session = new Session();
		session.id = randomHex(16).toUpperCase();
		session.token = randomHex(12);
		session.site = site;
		session.user = user;
		sessions.put(session.id, session);
		return session;
	}

	/** The session with this id and token on this site, or null. */
	public Session session(String site, String id, String token) {
		if (id == null) {
			return null;
		}
		Session session = sessions.get(id);
		if (session == null || !session.site.equals(site) || !session.token.equals(token)) {
			return null;
		}
		return session;
	}

	/** True when a live session of this site carries this token (links to photos carry only it). */
	public boolean hasToken(String site, String token) {
		for (Session session : sessions.values()) {
			if (session.site.equals(site) && session.token.equals(token)) {
				return true;
			}
		}
		return false;
	}

	/** The session with this token on this site, or null (photo downloads send only the token). */
	public Session sessionByToken(String site, String token) {
		for (Session session : sessions.values()) {
			if (session.site.equals(site) && session.token.equals(token)) {
				return session;
			}
		}
		return null;
	}

	public void endSession(Session session) {
		sessions.remove(session.id);
	}

	/** Sends a new six digit code to the phone by SMS and remembers it for checkSmsCode. */
	public String issueSmsCode(String site, String phone, String purpose) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(site + "/" + phone, code);
		Outbox.sendSms(phone, code, "【星途助手】" + purpose + "验证码" + code + "，请勿告诉他人。");
		return code;
	}

	/** True when the code is the one last sent to this phone; a matching code is used up. */
	public boolean checkSmsCode(String site, String phone, String code) {
		String key = site + "/" + phone;
		String sent = smsCodes.get(key);
		if (sent != null && sent.equals(code)) {
			smsCodes.remove(key);
			return true;
		}
		return false;
	}

	public Version newestVersion() {
		Version newest = null;
		for (Version version : versions) {
			if (newest == null || version.versionCode > newest.versionCode) {
				newest = version;
			}
		}
		return newest;
	}

	private String randomHex(int bytes) {
		byte[] data = new byte[bytes];
		random.nextBytes(data);
		StringBuilder builder = new StringBuilder();
		for (byte b : data) {
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}
}
