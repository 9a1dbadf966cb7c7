/*
 * Handles the reply that lists game profiles. When "success" is true, Gson maps the "profiles"
 * array into RegInfo objects and posts them in a success event. Otherwise the server's error_code
 * is posted, and code 0 marks a missing field or a network failure.
 */
package com.torvabex.slot.lobby.responses;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvabex.slot.lobby.events.RegistrationInfoErrorEvent;
import com.torvabex.slot.lobby.events.RegistrationInfoSuccessEvent;
import com.torvabex.slot.lobby.items.RegInfo;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Обработчик ответа на запрос игровых профилей
 */
public class RegistrationInfoResponseHandler extends BaseResponseHandler{
    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        try {
            // getBoolean throws when "success" is absent, which lands in the catch and yields code
            // 0.
            boolean success = response.getBoolean("success");
            if(!success) {
                int code = response.getInt("error_code");
                EventBus.getDefault().post(new RegistrationInfoErrorEvent(code));
            } else {
                Gson gson = new Gson();
                JSONArray profilesArray = response.getJSONArray("profiles");
                // An anonymous TypeToken subclass keeps the generic List<RegInfo> type, which a
                // plain class literal would lose to erasure.
                Type listType = new TypeToken<List<RegInfo>>(){}.getType();
                List<RegInfo> profiles = gson.fromJson(profilesArray.toString(), listType);
                EventBus.getDefault().post(new RegistrationInfoSuccessEvent(profiles));
            }
        } catch (JSONException e) {
            EventBus.getDefault().post(new RegistrationInfoErrorEvent(0));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        EventBus.getDefault().post(new RegistrationInfoErrorEvent(0));
    }
}
