// Stand-in for the Facebook SDK's graph response (Facebook's servers are not here): the outcome of a
// request, its body (an object or an array) and its error or none.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final JSONArray jsonArray;
    private final FacebookRequestError error;

    public GraphResponse(JSONObject jsonObject, JSONArray jsonArray, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.jsonArray = jsonArray;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }

    /**
     * The error; null when the request succeeded.
     */
    public FacebookRequestError getError() {
        return error;
    }
}
