/*
 * Logs in by posting the notification's JSON as form parameters to the API endpoint. When the
 * server replies with code 0, it builds a Session from the reply, stores it in preferences and on
 * the application object. It then posts RES_LOGIN with a success flag and the server's reason.
 */
package com.jallatra.heart.command;

import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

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
 * 登录命令.
 */
public class LoginCmd extends BaseJsonCmd{

	@Override
	public void runRequest(INotification notification) {
		HttpRequest request = new HttpRequest(ServerUrl.of("https://203.0.113.10/CI/index.php/Api/api"), this, notification);
		request.setType(HTTP_TYPE.POST);
		// The JSON object is flattened into request parameters; the cast requires the notification
		// payload to be a JSONObject.
		request.setmParam(parseJsonToMap((JSONObject) notification.getObj()));
		sendHttpRequest(request);
	}

	@Override
	public void handleCompleted(Object t) {
		Response response = (Response) t;
		boolean result = false;
		String reason = "";
		int code = response.getHttpCode();
		
		// Any HTTP status other than 200 skips parsing, so the receiver gets success false and an
		// empty status.
		if (code == HttpURLConnection.HTTP_OK) {	//登录成功和失败
			try {
				String httpData = new String(response.getData(), "UTF-8");
				JSONObject jobj = new JSONObject(httpData);
				int resultCode = jobj.optInt("code");
				// Only server code 0 counts as success; a missing "code" also reads as 0 through
				// optInt.
				if (resultCode == 0) {
					Session session = new Session(jobj.optBoolean("update"), jobj.optInt("uid"), jobj.optString("nick_name"), 
							jobj.optString("sex"), jobj.optString("birth"), jobj.optString("height"), jobj.optString("weight"));
					// The session is persisted before it is set on the application, so it can be
					// restored from preferences later.
					PrefsUtil.putObject(ZeronerMyApplication.getInstance(), "PARAM_SESSION", session);
					ZeronerMyApplication.getInstance().setSession(session);
					result = true;
				}
				// The reason is read on success and failure alike; an exception before this line
				// leaves it empty.
				reason = jobj.optString("reason");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// This map is always posted, including after a parse error, so the UI always gets a reply.
		Map<String,Object> jobj = new HashMap<String,Object>();
		jobj.put("success", result);
		jobj.put("status", reason);
		addComplexResult(new Notification("RES_LOGIN", response.getMeditorName(), jobj));
	}

}
