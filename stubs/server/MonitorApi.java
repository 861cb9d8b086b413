package server;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Endpoints of the backend stand-in (see FieldServer) that the background position uploads call:
 * lbs/monitor/update (MonitorService, the position now) and lbs/monitor/testupdates
 * (MonitorNewService, the positions kept on the device in one batch). Like the track upload
 * (lbs/monitor/updatesPoint, ScreensApi.updatesPoint), they keep each position for the session's
 * user in the site's uploadedPoints (longitude, latitude, catchTime "yyyy-MM-dd HH:mm:ss",
 * monitorId, ...), where the track endpoints read them.
 */
final class MonitorApi {

	private MonitorApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/lbs/monitor/update", new FieldServer.Route(true, MonitorApi::update));
		// The batch is the track upload's: a locationJson array of the kept positions, and the
		// same answer (result true, empty message) tells the app to drop them.
		mobile.put("/lbs/monitor/testupdates", new FieldServer.Route(true, ScreensApi::updatesPoint));
	}

	/**
	 * longitude, latitude, id (the monitor id) and equipNum (the account id): the user's position
	 * now, kept with the time it came as its catchTime.
	 */
	static Reply update(Request request) {
		JsonObject point = new JsonObject();
		try {
			point.addProperty("longitude", Double.parseDouble(request.param("longitude")));
			point.addProperty("latitude", Double.parseDouble(request.param("latitude")));
		} catch (RuntimeException e) {
			return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
		}
		point.addProperty("id", request.param("id"));
		point.addProperty("equipNum", request.param("equipNum"));
		point.addProperty("catchTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		point.addProperty("monitorId", request.session.user.monitorId);
		request.site().uploadedPoints.add(point);
		return Reply.message(ResponseConstant.B_SUCCESS);
	}
}
