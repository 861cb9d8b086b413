package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Endpoints of the backend stand-in (see FieldServer) for registration, password recovery and
 * the demo system: the market server's regenterprise actions (a company and its first user, by
 * mobile with an SMS code, by email, or with the captcha form; the web page to apply for an
 * account), the mobile API's pwdfind actions (by SMS code, or by mail with a new password) and
 * the demo server's SMS code, which MobileApi.login takes as the password there.
 *
 * The CheckRegister, LoginIDBean, VerifyCodeBean and NewLoginBean answers are {"result": bool,
 * "message": text}; the screens show the message of a refusal.
 */
public final class RegisterApi {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private RegisterApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		market.put("/regenterprise/!getVerifyMessage.action", new FieldServer.Route(false, RegisterApi::nameFree));
		market.put("/regenterprise/!getVerifyPhoneinfo.action", new FieldServer.Route(false, RegisterApi::registerCode));
		market.put("/regenterprise/!regtration.action", new FieldServer.Route(false, RegisterApi::regtration));
		market.put("/regenterprise/!getYzm.action", new FieldServer.Route(false, RegisterApi::captcha));
		market.put("/regenterprise/!register.action", new FieldServer.Route(false, RegisterApi::registerForm));
		market.put("/regenterprise/!gomregEnterprise.action", new FieldServer.Route(false, RegisterApi::applyPage));
		mobile.put("/pwdfind/!getVerifyMessage.action", new FieldServer.Route(false, RegisterApi::findAccount));
		mobile.put("/pwdfind/!getVerifyPhoneinfo.action", new FieldServer.Route(false, RegisterApi::recoveryCode));
		mobile.put("/pwdfind/!getPhoneMessage.action", new FieldServer.Route(false, RegisterApi::resetByPhone));
		mobile.put("/pwdfind/!getVerifyCode.action", new FieldServer.Route(false, RegisterApi::captcha));
		mobile.put("/pwdfind/!getVerifyInfo.action", new FieldServer.Route(false, RegisterApi::recoverByMail));
		mobile.put("/experience/experience!getSMVcode.action", new FieldServer.Route(false, RegisterApi::demoCode));
	}

	/**
	 * A new company on the site with its first user, a manager granted every module: loginId,
	 * phone and email name the account ("" when it has none).
	 */
	public static ServerState.User addCompany(ServerState.Site site, String companyName, String contact,
			String loginId, String phone, String email, String password) {
		int number = site.registered.size() + 1;
		ServerState.User user = new ServerState.User();
		user.accountId = "a-r" + number;
		user.monitorId = "m-r" + number;
		user.loginId = loginId;
		user.password = password;
		user.name = contact;
		user.phone = phone;
		user.email = email;
		user.role = "manager";
		user.modeRole = "0";
		user.leaderIds = new ArrayList<String>();
		user.permissions = new LinkedHashMap<String, List<String>>();
		for (ServerState.Module module : FieldServer.state().modules) {
			List<String> children = new ArrayList<String>();
			for (ServerState.Child child : module.children) {
				children.add(child.name);
			}
			user.permissions.put(module.id, children);
		}
		ServerState.Company company = new ServerState.Company();
		company.id = "co-r" + number;
		company.name = companyName;
		company.enterprise = new JsonObject();
		company.enterprise.addProperty("status", "free");
		company.enterprise.addProperty("paid", false);
		company.enterprise.addProperty("trialUsed", false);
		company.users = new ArrayList<ServerState.User>();
		company.users.add(user);
		site.registered.add(company);
		return user;
	}

	/** loginName: result true when no account has that name yet. */
	static Reply nameFree(Request request) {
		if (request.isBlank("loginName")) {
			return answer(false, "账号不能为空");
		}
		return account(request, request.param("loginName")) == null ? answer(true, "0")
				: answer(false, "该账号已被注册");
	}

	/** loginName (a mobile number not registered yet) and imei: sends it the SMS code. */
	static Reply registerCode(Request request) {
		String phone = request.param("loginName");
		if (phone == null || !MOBILE.matcher(phone).matches()) {
			return answer(false, "请输入正确的手机号");
		}
		if (account(request, phone) != null) {
			return answer(false, "手机号已被注册,请更换手机号注册！");
		}
		request.state.issueSmsCode(request.siteName, phone, "注册");
		return answer(true, "0");
	}

	/**
	 * loginName (a mobile number, then with the SMS code as phoneCode, or an email), organize,
	 * name and passWord: registers the company; loginName is its user's login.
	 */
	static Reply regtration(Request request) {
		if (request.isBlank("loginName") || request.isBlank("organize") || request.isBlank("name")
				|| request.isBlank("passWord")) {
			return answer(false, "请填写完整的注册信息");
		}
		String loginName = request.param("loginName");
		if (account(request, loginName) != null) {
			return answer(false, "该账号已被注册");
		}
		boolean email = loginName.contains("@");
		if (!email && !request.state.checkSmsCode(request.siteName, loginName, request.param("phoneCode"))) {
			return answer(false, "短信验证码错误");
		}
		addCompany(request.site(), request.param("organize"), request.param("name"), loginName,
				email ? "" : loginName, email ? loginName : "", request.param("passWord"));
		return answer(true, "注册成功");
	}

	/** A captcha image; its key is the JSESSIONID cookie set with it. */
	static Reply captcha(Request request) throws IOException {
		String key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		return Reply.bytes("image/png", Captcha.issue(key)).cookie("JSESSIONID=" + key + "; Path=/");
	}

	/**
	 * The captcha form: organize, name, phone, mail, passWord, rpassWord and vcode (the captcha
	 * of the JSESSIONID cookie). The user logs in with the mail.
	 */
	static Reply registerForm(Request request) {
		if (!Captcha.check(request.cookies.get("JSESSIONID"), request.param("vcode"))) {
			return answer(false, "验证码错误!");
		}
		if (request.isBlank("organize") || request.isBlank("name") || request.isBlank("phone")
				|| request.isBlank("mail") || request.isBlank("passWord")) {
			return answer(false, "请填写完整的注册信息");
		}
		if (!request.param("passWord").equals(request.param("rpassWord"))) {
			return answer(false, "密码和重复密码不一致!");
		}
		if (account(request, request.param("mail")) != null || account(request, request.param("phone")) != null) {
			return answer(false, "邮箱或手机号已被注册!");
		}
		addCompany(request.site(), request.param("organize"), request.param("name"), request.param("mail"),
				request.param("phone"), request.param("mail"), request.param("passWord"));
		return answer(true, "注册成功");
	}

	/** The web page to apply for a company account: the forms of the SMS code and of regtration. */
	static Reply applyPage(Request request) {
		String page = "<html><head><meta charset=\"UTF-8\"><title>企业申请开户</title></head><body>"
				+ "<h3>企业申请开户</h3>"
				+ "<form method=\"post\" action=\"!getVerifyPhoneinfo.action\">手机号 <input name=\"loginName\">"
				+ " <input type=\"submit\" value=\"获取短信验证码\"></form>"
				+ "<form method=\"post\" action=\"!regtration.action\">"
				+ "手机号或邮箱 <input name=\"loginName\"><br>短信验证码 <input name=\"phoneCode\"><br>"
				+ "企业名称 <input name=\"organize\"><br>联系人 <input name=\"name\"><br>"
				+ "密码 <input type=\"password\" name=\"passWord\"><br>"
				+ "<input type=\"submit\" value=\"申请开户\"></form></body></html>";
		return Reply.bytes("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * loginName, a mobile number or an email: message "手机号" or "邮箱" for an account of that
	 * name; for an email the account's new password goes out by mail now.
	 */
	static Reply findAccount(Request request) {
		String loginName = request.param("loginName");
		ServerState.User user = account(request, loginName);
		if (user == null) {
			return answer(false, "用户不存在");
		}
		if (loginName.contains("@")) {
			mailNewPassword(user);
			return answer(true, "邮箱");
		}
		return answer(true, "手机号");
	}

	/** loginName and imei: sends the SMS code to the account's phone. */
	static Reply recoveryCode(Request request) {
		ServerState.User user = account(request, request.param("loginName"));
		if (user == null || user.phone == null || user.phone.length() == 0) {
			return answer(false, "用户不存在");
		}
		request.state.issueSmsCode(request.siteName, user.phone, "找回密码");
		return answer(true, "0");
	}

	/** loginName, phoneCode (the SMS code), newPwd and imei: the new password replaces the old one. */
	static Reply resetByPhone(Request request) {
		ServerState.User user = account(request, request.param("loginName"));
		if (user == null || request.isBlank("newPwd")) {
			return answer(false, "用户不存在");
		}
		if (!request.state.checkSmsCode(request.siteName, user.phone, request.param("phoneCode"))) {
			return answer(false, "验证码错误");
		}
		user.password = request.param("newPwd");
		return answer(true, "0");
	}

	/**
	 * email and vcode (the captcha of the JSESSIONID cookie): mails the account a new password;
	 * message "1" for a wrong captcha, "0" for an unknown email.
	 */
	static Reply recoverByMail(Request request) {
		if (!Captcha.check(request.cookies.get("JSESSIONID"), request.param("vcode"))) {
			return answer(false, "1");
		}
		ServerState.User user = account(request, request.param("email"));
		if (user == null || !request.param("email").equals(user.email)) {
			return answer(false, "0");
		}
		mailNewPassword(user);
		return answer(true, "0");
	}

	/** phone, of a user of the demo server: sends the SMS code that logs in there. */
	static Reply demoCode(Request request) {
		String phone = request.param("phone");
		for (ServerState.User user : request.site().allUsers()) {
			if (phone != null && phone.equals(user.phone)) {
				request.state.issueSmsCode(request.siteName, phone, "体验系统登录");
				return answer(true, "0");
			}
		}
		return answer(false, "该手机号未开通体验账号");
	}

	private static void mailNewPassword(ServerState.User user) {
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
		}
		user.password = password.toString();
		Outbox.sendMail(user.email, "【星途助手】找回密码", "您的账号" + user.loginId + "的密码已重置为" + user.password
				+ "，请登录后修改密码。");
	}

	/** The account of the site whose login, phone or email is the name, or null. */
	private static ServerState.User account(Request request, String name) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		for (ServerState.User user : request.site().allUsers()) {
			if (name.equals(user.loginId) || name.equals(user.phone) || name.equals(user.email)) {
				return user;
			}
		}
		return null;
	}

	private static Reply answer(boolean result, String message) {
		JsonObject json = new JsonObject();
		json.addProperty("result", result);
		json.addProperty("message", message);
		return Reply.json(json);
	}
}
