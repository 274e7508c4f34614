/*
 * Asks the update server whether a newer version exists. runRequest posts the fields of the
 * notification's JSON object as form parameters. handleCompleted turns the HTTP response into a
 * map with SUCCESS and STATUS flags and posts it as RES_CHECK_UPDATE.
 */
package com.jallatra.heart.command;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.ServerUrl;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.aiven.framework.model.httpMode.Response;
import org.json.JSONObject;

public class CheckUpdateCmd extends BaseJsonCmd {

	@Override
	public void runRequest(INotification notification) {
		HttpRequest request = new HttpRequest(
				ServerUrl.of("http://203.0.113.10/CI/index.php/Api/api"), this,
				notification);
		request.setType(HTTP_TYPE.POST);
		// The notification object must be a JSONObject; any nested values arrive as JSON text
		// through parseJsonToMap.
		final Map<String, String> mParam = parseJsonToMap((JSONObject) notification
				.getObj());
		request.setmParam(mParam);
		sendHttpRequest(request);
	}

	@Override
	public void handleCompleted(Object obj) {
		Response response = (Response) obj;
		int status = response.getHttpCode();
		boolean hasNewVersion;
		boolean isSuccess;
		if (HttpURLConnection.HTTP_OK == status) {
			hasNewVersion = false;
			// Both flags start false, so a decode or parse failure, swallowed by the empty catch,
			// reports failure and no update.
			isSuccess = false;
			try {
				String result = new String(response.getData(), "UTF-8");
				System.out.println("result--->" + result);
				if (!HeartUtils.isEmptyString(result)) {
					JSONObject json = new JSONObject(result);
					// A missing code defaults to 1, so only an explicit code of 0 counts as
					// success. STATUS then takes the update field, which is false when absent.
					int error = json.optInt("code", 1);
					if (error == 0) {
						isSuccess = true;
						hasNewVersion = json.optBoolean("update");
					}
				}
			} catch (Exception exception) {
			}
		}else {
			hasNewVersion = false;
			isSuccess = false;
		}
		final HashMap<String, Object> params = new HashMap<>();
		params.put("SUCCESS", isSuccess);
		params.put("STATUS", hasNewVersion);
		addComplexResult(new Notification("RES_CHECK_UPDATE",
				response.getMeditorName(), params));
	}

}
