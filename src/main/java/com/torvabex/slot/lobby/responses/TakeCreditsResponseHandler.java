/*
 * Posts the result of a credit-take request. Any reply holding an "error" key, whatever its value,
 * and any network failure give an error event without a code; otherwise the reply's code goes into
 * the success event.
 */
package com.torvabex.slot.lobby.responses;

import com.android.volley.VolleyError;
import com.torvabex.slot.lobby.events.TakeCreditsErrorEvent;
import com.torvabex.slot.lobby.events.TakeCreditsSuccessEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Обработчик ответа на запрос начисления кредитов на удаленном сервере
 */
public class TakeCreditsResponseHandler extends BaseResponseHandler {
    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        if (response.has("error")) {
            EventBus.getDefault().post(new TakeCreditsErrorEvent());
        } else {
            // A missing or non-numeric code is sent as 0.
            int code = response.optInt("code", 0);
            EventBus.getDefault().post(new TakeCreditsSuccessEvent(code));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        EventBus.getDefault().post(new TakeCreditsErrorEvent());
    }
}
