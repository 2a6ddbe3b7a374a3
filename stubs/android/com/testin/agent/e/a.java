// Stand-in for the crash report SDK's crash JSON and local crash file helper.
package com.testin.agent.e;

import android.content.Context;
import android.util.Log;

import com.testin.agent.a.h;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class a {

    private static final String FILE_NAME = "testin_crash.log";

    public static JSONObject a(com.testin.agent.b.a d) {
        return json(d.c(), d);
    }

    public static JSONObject b(com.testin.agent.b.a d) {
        return json("exception", d);
    }

    private static JSONObject json(String type, com.testin.agent.b.a d) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("description", d.a());
            json.put("reference", d.b());
            json.put("time", d.d());
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        return json;
    }

    public static File file(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    public static synchronized void a(Context context, com.testin.agent.b.a d) {
        if (context == null || d == null) {
            return;
        }
        String line = a(d).toString() + "\n";
        try {
            OutputStream out = new FileOutputStream(file(context), true);
            try {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            if (h.a.debug) {
                Log.d("TestinAgent", "could not keep crash locally: " + ex);
            }
        }
    }
}
