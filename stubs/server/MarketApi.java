package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

/**
 * Endpoints of the backend stand-in (see FieldServer) for the edition of the session's company
 * on the market server: its licence status, the trial request, the service packages it may buy
 * and the orders it places. The market answers carry msg instead of message (see ResultBean2);
 * a refusal is sent as {"message": "<why>", "result": false}, which the app reads as ResultBean.
 *
 * The company's licence record (Company.enterprise) holds status, expireTime when it has one, and
 * packageId, the service package it holds, when it holds one. Orders go to the site's orders,
 * unpaid: payment is made at the payment service, not here.
 */
final class MarketApi {

	static final String[] CERTIFICATES = { "taxCertificate", "businessLicense", "qualificationCertificate" };

	private MarketApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		market.put("/enterprise/payment!getEnterpriseStatus.action", new FieldServer.Route(true, MarketApi::status));
		market.put("/enterprise/tryout!doTryout.action", new FieldServer.Route(true, MarketApi::tryout));
		market.put("/order/!getAllMeal.action", new FieldServer.Route(true, MarketApi::allMeal));
		market.put("/order/!saveOrder.action", new FieldServer.Route(true, MarketApi::saveOrder));
	}

	/** The company's licence status and its expiry (empty when it has none). */
	static Reply status(Request request) {
		JsonObject enterprise = company(request).enterprise;
		JsonObject date = new JsonObject();
		date.addProperty("status", enterprise.get("status").getAsString());
		date.addProperty("expireTime", enterprise.has("expireTime") ? enterprise.get("expireTime").getAsString() : "");
		return answer(date);
	}

	/**
	 * A trial is granted by the licence server, which cannot be reached from here: every request is
	 * refused and the company's edition stays as it is.
	 */
	static Reply tryout(Request request) {
		JsonObject json = new JsonObject();
		json.addProperty("msg", company(request).name + "的试用申请未通过:授权服务器无法连接,请稍后再试");
		json.addProperty("result", false);
		return Reply.json(json);
	}

	/**
	 * The service packages, cheapest first as the seed lists them; the company may choose those
	 * priced above the one it holds, and the cheapest of them is preselected.
	 */
	static Reply allMeal(Request request) {
		ServerState.Company company = company(request);
		JsonArray products = new JsonArray();
		boolean preselected = false;
		for (JsonElement element : request.state.servicePackages) {
			JsonObject pack = element.getAsJsonObject();
			boolean choosable = choosable(request, company, pack);
			JsonObject product = new JsonObject();
			product.addProperty("productId", pack.get("id").getAsString());
			product.addProperty("productName", pack.get("name").getAsString());
			product.addProperty("productPrice", pack.get("price").getAsString());
			product.addProperty("packageStandard", standard(pack));
			product.addProperty("isCanSelect", choosable ? "1" : "0");
			product.addProperty("defaultselect", choosable && !preselected ? "1" : "0");
			preselected |= choosable;
			products.add(product);
		}
		JsonObject date = new JsonObject();
		date.addProperty("orgId", company.id);
		date.addProperty("orgName", company.name);
		date.add("listProduct", products);
		return answer(date);
	}

	/**
	 * The order form (multipart): orgId, productId, the invoice fields and, for a VAT invoice
	 * (invoiceNeed 1, invoiceType 1), the three certificate photos as file parts named by the
	 * certificates. Stores the order unpaid with its photos and answers its number.
	 */
	static Reply saveOrder(Request request) {
		ServerState.Company company = company(request);
		if (!company.id.equals(request.param("orgId"))) {
			return refusal("订单单位与登录账号不符");
		}
		JsonObject pack = servicePackage(request, request.param("productId"));
		if (pack == null || !choosable(request, company, pack)) {
			return refusal("该套餐不可购买");
		}
		JsonArray photos = new JsonArray();
		for (Request.Part part : request.files) {
			JsonObject photo = new JsonObject();
			photo.addProperty("field", part.field);
			photo.addProperty("fileName", part.fileName);
			photo.addProperty("data", Base64.getEncoder().encodeToString(part.bytes));
			photos.add(photo);
		}
		if ("1".equals(request.param("invoiceNeed")) && "1".equals(request.param("invoiceType"))) {
			for (String certificate : CERTIFICATES) {
				if (photo(photos, certificate) == null) {
					return refusal("增值税专用发票需上传证件");
				}
			}
		}
		JsonArray orders = request.site().orders;
		JsonObject order = new JsonObject();
		order.addProperty("orderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d", orders.size() + 1));
		order.addProperty("status", "unpaid");
		order.addProperty("monitorId", request.session.user.monitorId);
		for (Map.Entry<String, String> param : request.params.entrySet()) {
			if (!param.getKey().equals("noRedirect") && !order.has(param.getKey())) {
				order.addProperty(param.getKey(), param.getValue());
			}
		}
		// the package's own name and price, not the ones the form sends
		order.addProperty("productName", pack.get("name").getAsString());
		order.addProperty("productPrice", pack.get("price").getAsString());
		order.add("photos", photos);
		orders.add(order);
		JsonObject data = new JsonObject();
		data.addProperty("orderNumber", order.get("orderNumber").getAsString());
		JsonObject json = new JsonObject();
		json.addProperty("result", true);
		json.add("data", data);
		return Reply.json(json);
	}

	/** The photo whose file part is named by the certificate (e.g. taxCertificate.jpg), or null. */
	static JsonObject photo(JsonArray photos, String certificate) {
		for (JsonElement photo : photos) {
			String field = photo.getAsJsonObject().get("field").getAsString();
			if (field.equals(certificate) || field.startsWith(certificate + ".")) {
				return photo.getAsJsonObject();
			}
		}
		return null;
	}

	private static ServerState.Company company(Request request) {
		return request.site().companyOf(request.session.user);
	}

	private static JsonObject servicePackage(Request request, String id) {
		for (JsonElement element : request.state.servicePackages) {
			if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** True when the package is priced above the one the company holds (any, when it holds none). */
	private static boolean choosable(Request request, ServerState.Company company, JsonObject pack) {
		JsonElement held = company.enterprise.get("packageId");
		JsonObject heldPack = held != null ? servicePackage(request, held.getAsString()) : null;
		return heldPack == null || pack.get("price").getAsDouble() > heldPack.get("price").getAsDouble();
	}

	/** e.g. "10用户/12个月". */
	private static String standard(JsonObject pack) {
		return pack.get("maxUsers").getAsInt() + "用户/" + pack.get("months").getAsInt() + "个月";
	}

	private static Reply answer(JsonObject date) {
		JsonObject json = new JsonObject();
		json.addProperty("msg", "");
		json.addProperty("result", true);
		json.add("date", date);
		return Reply.json(json);
	}

	private static Reply refusal(String why) {
		JsonObject json = new JsonObject();
		json.addProperty("message", why);
		json.addProperty("result", false);
		return Reply.json(json);
	}
}
