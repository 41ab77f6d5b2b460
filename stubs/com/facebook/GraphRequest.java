/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest, only the "me" request. executeAsync
 * answers on the UI thread with the signed-in stand-in account as {"id", "name", "email"}; no
 * network is used.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /** Runs the request; the callback gets the answer on the UI thread. */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            me.put("id", token.userId);
            me.put("name", token.name);
            me.put("email", token.email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
