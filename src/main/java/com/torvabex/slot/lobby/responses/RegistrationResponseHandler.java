/*
 * Posts the outcome of a new-player registration: success carries the terminal alias, and failure
 * carries the server's error code.
 */
package com.torvabex.slot.lobby.responses;

import com.android.volley.VolleyError;
import com.torvabex.slot.lobby.events.RegistrationErrorEvent;
import com.torvabex.slot.lobby.events.RegistrationSuccessEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Обработчик ответа на запрос регистрации нового игрока
 */
public class RegistrationResponseHandler extends BaseResponseHandler {

	@Override
	public void onResponse(JSONObject response) {
		super.onResponse(response);
		// optBoolean defaults to false, so a reply without "success" counts as a failure, with
		// code 0 unless error_code is present.
		boolean success = response.optBoolean("success", false);
		if(!success) {
            int code = response.optInt("error_code", 0);
			EventBus.getDefault().post(new RegistrationErrorEvent(code));
		} else {
            // -1 marks a success reply that lacks terminal_alias.
            int alias = response.optInt("terminal_alias", -1);
            EventBus.getDefault().post(new RegistrationSuccessEvent(alias));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		EventBus.getDefault().post(new RegistrationErrorEvent(0));
	}
}
