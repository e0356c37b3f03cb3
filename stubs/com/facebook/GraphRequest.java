// Stand-in for the Facebook SDK's GraphRequest. The Graph API server is not rebuilt: a request
// without an access token answers with an error, one with a token answers with a JSON object
// that holds the graph path and the parameters.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private AccessToken accessToken;
    private Callback callback;
    private String graphPath;
    private Bundle parameters = new Bundle();

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setGraphPath(String graphPath) {
        this.graphPath = graphPath;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main looper.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        try {
            if (accessToken == null || accessToken.isExpired()) {
                String message = "An active access token must be used";
                JSONObject error = new JSONObject().put("message", message).put("code", 2500);
                return new GraphResponse(new JSONObject().put("error", error).toString(), new FacebookException(message));
            }
            JSONObject body = new JSONObject().put("path", graphPath);
            for (String key : parameters.keySet()) {
                body.put(key, parameters.getString(key));
            }
            return new GraphResponse(body.toString(), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
