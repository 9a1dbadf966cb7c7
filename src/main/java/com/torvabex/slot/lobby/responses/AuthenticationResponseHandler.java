/*
 * Reads an authentication reply and posts a sticky event, so subscribers registered later still
 * receive it. Success carries the game server's ip and port and the user's serial and gift. A null
 * or absent result, a missing field or a network failure all produce the same error event.
 */
package com.torvabex.slot.lobby.responses;

import com.android.volley.VolleyError;
import com.torvabex.slot.lobby.events.AuthenticationErrorEvent;
import com.torvabex.slot.lobby.events.AuthenticationSuccessEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Обработчик ответа на запрос об аутентификации игрока
 */
public class AuthenticationResponseHandler extends BaseResponseHandler {

	@Override
	public void onResponse(JSONObject response) {
		super.onResponse(response);
		try {
			if(!response.isNull("result")) {
				JSONObject jsonResult = response.getJSONObject("result");
				JSONObject jsonUser = jsonResult.getJSONObject("user");
				JSONObject jsonServer = jsonResult.getJSONObject("server");

				String server = jsonServer.getString("ip");
				int port = jsonServer.getInt("port");
				int serial = jsonUser.getInt("serial");
				// Only gift is optional and defaults to 0; the other three getters throw
				// JSONException, which the catch below turns into the error event.
				int gift = jsonUser.optInt("gift", 0);
				EventBus.getDefault().postSticky(new AuthenticationSuccessEvent(server, port, serial, gift));
			} else {
				EventBus.getDefault().postSticky(new AuthenticationErrorEvent());
			}
		} catch (JSONException e) {
			EventBus.getDefault().postSticky(new AuthenticationErrorEvent());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		EventBus.getDefault().postSticky(new AuthenticationErrorEvent());
	}
}
