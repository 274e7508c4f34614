/*
 * Posts the fields of the notification's JSONObject payload as request parameters and replies with
 * RES_UPDATE_USER_INFO. The reply map holds a SUCCESS boolean and, as STATUS, the server's
 * "reason" text.
 */
package com.jallatra.heart.command;

import java.net.HttpURLConnection;
import java.util.HashMap;

import com.jallatra.heart.util.ServerUrl;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.aiven.framework.model.httpMode.Response;
import org.json.JSONObject;

public class UpdateUserInfoCommand extends BaseJsonCmd {

	@Override
	public void runRequest(INotification notification) {
		HttpRequest request = new HttpRequest(ServerUrl.of("http://203.0.113.10/CI/index.php/Api/api"), this,
				notification);
		request.setType(HTTP_TYPE.POST);
		request.setmParam(this.parseJsonToMap((JSONObject) notification.getObj()));
		sendHttpRequest(request);
	}

	@Override
	public void handleCompleted(Object data) {
		boolean success = false;
		String res = "";
		Response response = (Response) data;
		// Success needs both HTTP 200 and a body code of 0; because optInt returns 0 for a missing
		// "code", a body without that field also counts as success. A non-200 status or an
		// unparsable body leaves SUCCESS false and STATUS empty.
		if(response.getHttpCode() == HttpURLConnection.HTTP_OK) {			
			try {
				String jsonStr = new String(response.getData(), "UTF-8");
				JSONObject json = new JSONObject(jsonStr);
				int code = json.optInt("code");
				if(code == 0) {
					success = true;
				}
				res = json.optString("reason");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		HashMap<String, Object> resMap = new HashMap<String, Object>();
		resMap.put("SUCCESS", success);
		resMap.put("STATUS", res);
		
		Notification result = new Notification("RES_UPDATE_USER_INFO", response.getMeditorName(), resMap);
		addComplexResult(result);
	}
}
