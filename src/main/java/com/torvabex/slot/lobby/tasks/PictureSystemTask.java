/*
 * Sends, in the background, a JSON body holding the given code and the terminal's client id to an
 * HTTP endpoint chosen by the action, reads the answer and turns it into an event object, which
 * onPostExecute posts to the default EventBus. Every return gives either AddCreditsSuccessEvent or
 * AddCreditsErrorEvent. It reads LobbyApplication and GameClientSingleton, so both must be ready
 * before execute.
 */
package com.torvabex.slot.lobby.tasks;

import android.os.AsyncTask;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.torvabex.slot.LobbyApplication;
import com.torvabex.slot.gameclient.GameClientSingleton;
import com.torvabex.slot.lobby.events.AddCreditsErrorEvent;
import com.torvabex.slot.lobby.events.AddCreditsSuccessEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ksi.android.common.util.LogUtil;

/**
 * Asks the picture system to take a code: execute(code, action) posts
 * http://picture.example/api/&lt;action&gt; with the code and the terminal's client id. A session code
 * ("pscode") in the answer gives AddCreditsSuccessEvent, anything else AddCreditsErrorEvent.
 */
public class PictureSystemTask extends AsyncTask<String, Void, Object> {
    private static final String TAG = PictureSystemTask.class.getName();

    @Override
    protected Object doInBackground(String... params) {
        // Expects execute(code, action) with both values; with fewer params these reads throw.
        String code = params[0];
        String action = params[1];
        HttpURLConnection connection = null;
        try {
            JSONObject request = new JSONObject();
            request.put("code", code);
            request.put("terminal_sn", GameClientSingleton.getInstance().getClientId());

            URL url = new URL("http://picture.example/api/" + action);
            LogUtil.d(TAG, "Picture system request to " + url + " with " + request);
            connection = LobbyApplication.getInstance().getUrlFactory().open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream output = connection.getOutputStream();
            try {
                output.write(request.toString().getBytes(Charsets.UTF_8));
            } finally {
                output.close();
            }

            int status = connection.getResponseCode();
            // Codes of 400 and up carry their body on the error stream; either stream can be null,
            // for example for an error answer with no body, and that case reports error 0.
            InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (input == null) {
                return new AddCreditsErrorEvent(0);
            }
            String body;
            try {
                body = new String(ByteStreams.toByteArray(input), Charsets.UTF_8);
            } finally {
                input.close();
            }
            LogUtil.d(TAG, "Picture system answer " + status + " " + body);

            JSONObject response = new JSONObject(body);
            // Success needs both status 200 and a "pscode" field: a 201 carrying pscode, or a 200
            // without it, becomes an error event holding the body's "error" number, or 0 when that
            // is absent.
            if (status == HttpURLConnection.HTTP_OK && response.has("pscode")) {
                return new AddCreditsSuccessEvent(response.getString("pscode"));
            }
            return new AddCreditsErrorEvent(response.optInt("error", 0));
        } catch (IOException e) {
            LogUtil.d(TAG, "IOException", e);
            // Network failures and JSON failures, including a body that is not a JSON object, have
            // no server code, so they report error 0.
            return new AddCreditsErrorEvent(0);
        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException", e);
            return new AddCreditsErrorEvent(0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object event) {
        // AsyncTask calls this on the main thread after doInBackground, so the event is posted
        // from there.
        EventBus.getDefault().post(event);
    }
}
