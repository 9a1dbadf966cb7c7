/*
 * Logs every reply or network failure at debug level. The response handlers extend it and call
 * super first, so each reply is logged before it is turned into an event, and TAG carries the
 * subclass's name.
 */
package com.torvabex.slot.lobby.responses;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import ru.ksi.android.common.util.LogUtil;

/**
 * Базовый обработчик ответов
 */
public class BaseResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {
	protected final String TAG = getClass().getSimpleName();
	@Override
	public void onResponse(JSONObject response) {
		LogUtil.d(TAG, "onResponse " + response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.d(TAG, "onErrorResponse " + error);
	}
}
