package server;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Stand-in for the backend's feedback submit (MBCustomerFeedbackActivity through
 * MBHttpCollectPicSave): feedback!feedBack.action, a multipart post of taskId, executorId,
 * detail (the form's values as JSON text) and the photo files. The template's fields come from
 * TaskApi (feedback!getFeedBackModelFields.action).
 *
 * The values are kept in the task's open round as detail (JSON text), where TaskApi's state and
 * history read them; the task then counts as having its feedback, and a round that also has its
 * arrival and departure is finished (TaskApi.completeRound). The app sends text URL-encoded; the
 * values are kept decoded, each as text (a multiple choice as an array of texts). A photo field's
 * value names its uploaded file, which is kept with the site's attachments and replaced by its
 * download link (RecordsApi, geom!download.action).
 */
final class FeedbackApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private FeedbackApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/feedback/feedback!feedBack.action", new FieldServer.Route(true, FeedbackApi::feedBack));
	}

	/**
	 * taskId and detail: the session user's feedback for the task's open round, after the arrival
	 * and once per round. A required field left empty, a photo value that names no uploaded file
	 * or a detail that is no JSON object answers TASK_FEEDBACK_ERROR.
	 */
	static Reply feedBack(Request request) {
		if (request.isBlank("taskId")) {
			return Reply.message(ResponseConstant.TASK_ID_NOT_NULL);
		}
		if (request.isBlank("detail")) {
			return Reply.message(ResponseConstant.FEEDBACK_DETAIL_NOT_NULL);
		}
		ServerState.Site site = request.site();
		ServerState.Task task = TaskApi.task(site, request.param("taskId"));
		if (task == null) {
			return Reply.message(ResponseConstant.TASK_NOT_EXIST);
		}
		if (!request.session.user.monitorId.equals(task.executorId)) {
			return Reply.message(ResponseConstant.B_NO_PERMISSION);
		}
		if (task.finish || !task.checkIn) {
			return Reply.message(ResponseConstant.TASK_UPDATE_FAILD);
		}
		if (task.feedback) {
			return Reply.message(ResponseConstant.TASK_STATUS_ILLEGAL);
		}
		JsonObject given;
		try {
			given = JsonParser.parseString(request.param("detail")).getAsJsonObject();
		} catch (RuntimeException e) {
			return Reply.message(ResponseConstant.TASK_FEEDBACK_ERROR);
		}
		JsonArray fields = fields(site, task.feedbackModelId);
		JsonObject detail = new JsonObject();
		for (JsonElement element : fields) {
			JsonObject field = element.getAsJsonObject();
			String key = field.get("key").getAsString();
			JsonElement value = given.get(key);
			if (value != null && value.isJsonArray()) {
				JsonArray texts = new JsonArray();
				for (JsonElement item : value.getAsJsonArray()) {
					texts.add(decode(item.getAsString()));
				}
				if (texts.size() > 0) {
					detail.add(key, texts);
				}
			} else if (value != null && value.isJsonPrimitive() && value.getAsString().trim().length() > 0) {
				String text = decode(value.getAsString());
				if (field.get("formtype").getAsInt() == 5) {
					Request.Part upload = upload(request, text);
					if (upload == null) {
						return Reply.message(ResponseConstant.TASK_FEEDBACK_ERROR);
					}
					text = RecordsApi.store(request, upload, "att-fb-").get("attUrl").getAsString();
				}
				detail.addProperty(key, text);
			}
			if (field.has("isNull") && field.get("isNull").getAsInt() == 1 && !detail.has(key)) {
				return Reply.message(ResponseConstant.TASK_FEEDBACK_ERROR);
			}
		}
		if (task.round == null) {
			task.round = new JsonObject();
		}
		task.round.addProperty("detail", detail.toString());
		task.round.addProperty("lastUpdateTime", LocalDateTime.now().format(TIME));
		task.feedback = true;
		TaskApi.completeRound(task);
		return Reply.message(ResponseConstant.B_SUCCESS);
	}

	/** The fields of the feedback template, or none. */
	private static JsonArray fields(ServerState.Site site, String modelId) {
		if (site.feedbackTemplates != null) {
			for (JsonElement element : site.feedbackTemplates) {
				JsonObject template = element.getAsJsonObject();
				if (template.get("id").getAsString().equals(modelId) && template.has("fields")) {
					return template.getAsJsonArray("fields");
				}
			}
		}
		return new JsonArray();
	}

	/** The text as the app wrote it before URL-encoding; text that is no such encoding as it is. */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}

	private static Request.Part upload(Request request, String fileName) {
		for (Request.Part part : request.files) {
			if (fileName.equals(part.fileName)) {
				return part;
			}
		}
		return null;
	}
}
