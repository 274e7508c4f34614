/*
 * Registers a user by posting the notification's JSON as form parameters to the API endpoint. It
 * then posts RES_REGISTER with a success flag, which is true only for HTTP 200 with server code 0,
 * and the server's reason text.
 */
package com.jallatra.heart.command;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import com.jallatra.heart.util.ServerUrl;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.aiven.framework.model.httpMode.Response;
import org.json.JSONObject;

/**
 * 注册命令.
 */
public class RegisterCmd extends BaseJsonCmd{

	@Override
	public void runRequest(INotification notification) {
		HttpRequest request = new HttpRequest(ServerUrl.of("https://203.0.113.10/CI/index.php/Api/api"), this, notification);
		request.setType(HTTP_TYPE.POST);
		request.setmParam(parseJsonToMap((JSONObject) notification.getObj()));
		sendHttpRequest(request);
	}

	@Override
	public void handleCompleted(Object t) {
		Response response = (Response) t;
		boolean result = false;
		String reason = "";
		int code = response.getHttpCode();
		
		// A non-200 status skips parsing and reports success false with an empty status.
		if (code == HttpURLConnection.HTTP_OK) {	//注册成功和失败
			try {
				String httpData = new String(response.getData(), "UTF-8");
				JSONObject jobj = new JSONObject(httpData);
				int resultCode = jobj.optInt("code");
				// The reason is taken before the code check, so failures carry the server's
				// explanation too.
				reason = jobj.optString("reason");
				if (resultCode == 0) {
					result = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Always posted, even after a parse exception, so the caller gets a reply.
		Map<String,Object> jobj = new HashMap<String,Object>();
		jobj.put("success", result);
		jobj.put("status", reason);
		addComplexResult(new Notification("RES_REGISTER", response.getMeditorName(), jobj));
	}
	
}
