// Stand-in for the crash report SDK's request: a type and its JSON data.
package com.testin.agent.c;

import org.json.JSONException;
import org.json.JSONObject;

public class m {

    private String type;
    private JSONObject payload;

    public void a(String type) {
        this.type = type;
    }

    public void b(JSONObject payload) {
        this.payload = payload;
    }

    public JSONObject a() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("data", payload);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        return json;
    }
}
