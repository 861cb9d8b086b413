package server;

import com.ellaza.filedwork.model.bean.parser.ResponseCode.ResponseConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Endpoint of the backend stand-in (see FieldServer) for the customer map screen's colleagues
 * (附近同行, MBCustomerVisitMapActivity): lbs!searchMonitor, the last positions of the colleagues.
 * A last position is the one TrackApi.lastPosition reads from the site's uploadedPoints.
 */
final class MapApi {

	private MapApi() {
	}

	static void register(Map<String, FieldServer.Route> mobile, Map<String, FieldServer.Route> market) {
		mobile.put("/lbs/lbs!searchMonitor.action", new FieldServer.Route(true, MapApi::searchMonitor));
	}

	/**
	 * definitionIds (monitorIds of the session user's company, separated by ",") and includeSelf
	 * ("false" leaves those out): each colleague of the company with a position, in the company's
	 * order, as data [{"properties": {"name", "address", "lasttime"}, "monitorRealTimeInfo":
	 * {"longitude", "latitude"}}, ...].
	 */
	static Reply searchMonitor(Request request) {
		ServerState.Site site = request.site();
		List<ServerState.User> colleagues = TrackApi.colleagues(site, request.session.user);
		List<String> ids = Arrays.asList(request.isBlank("definitionIds") ? new String[0]
				: request.param("definitionIds").split(","));
		for (String id : ids) {
			ServerState.User user = site.userByMonitorId(id);
			if (user == null || !colleagues.contains(user)) {
				return Reply.message(ResponseConstant.B_ILLEGAL_ARG);
			}
		}
		boolean includeSelf = !"false".equals(request.param("includeSelf"));
		JsonArray data = new JsonArray();
		for (ServerState.User user : colleagues) {
			if (!includeSelf && ids.contains(user.monitorId)) {
				continue;
			}
			JsonObject row = TrackApi.lastPosition(site, user);
			if (row != null) {
				data.add(row);
			}
		}
		return Reply.data(data);
	}
}
