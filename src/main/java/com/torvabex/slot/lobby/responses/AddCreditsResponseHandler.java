/*
 * Turns the server's reply to an add-credits request into an event bus message: a reply carrying
 * an "error" key becomes an error event with its code, and any other reply becomes a success
 * event.
 */
package com.torvabex.slot.lobby.responses;

import com.android.volley.VolleyError;
import com.torvabex.slot.lobby.events.AddCreditsErrorEvent;
import com.torvabex.slot.lobby.events.AddCreditsSuccessEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Обработчик ответа на заачу добавления кредтов игроку
 */
public class AddCreditsResponseHandler extends BaseResponseHandler {
	@Override
	public void onResponse(JSONObject response) {
		super.onResponse(response);
		if(response.has("error")) {
			int code = response.optInt("error", 0);
			EventBus.getDefault().post(new AddCreditsErrorEvent(code));
		} else {
			EventBus.getDefault().post(new AddCreditsSuccessEvent());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// A network-level failure has no server code, so 0 is sent.
		EventBus.getDefault().post(new AddCreditsErrorEvent(0));
	}
}
