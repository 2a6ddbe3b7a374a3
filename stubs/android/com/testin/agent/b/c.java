// Stand-in for the crash report SDK's store of earlier reports: reads, drops or keeps the local
// crash file.
package com.testin.agent.b;

import android.content.Context;
import android.util.Log;

import com.testin.agent.a.h;
import com.testin.agent.c.m;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class c {

    private final Context context;

    public c(Context context) {
        this.context = context;
    }

    public m b() {
        if (context == null) {
            return null;
        }
        synchronized (com.testin.agent.e.a.class) {
            File file = com.testin.agent.e.a.file(context);
            if (!file.isFile() || file.length() == 0) {
                return null;
            }
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.trim().isEmpty()) {
                    return null;
                }
                JSONObject payload = new JSONObject();
                payload.put("text", text);
                m request = new m();
                request.a("kept");
                request.b(payload);
                return request;
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public void a(int n) {
        if (context == null) {
            return;
        }
        synchronized (com.testin.agent.e.a.class) {
            File file = com.testin.agent.e.a.file(context);
            if (file.exists() && !file.delete() && h.a.debug) {
                Log.d("TestinAgent", "could not delete " + file);
            }
        }
    }

    public void b(int n) {
        if (h.a.debug) {
            Log.d("TestinAgent", "kept reports were refused; keeping the local file");
        }
    }
}
