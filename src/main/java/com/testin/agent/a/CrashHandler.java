/*
 * Handles uncaught exceptions by reporting them first and then passing control on.
 * uncaughtException calls sendError, which starts a worker thread and waits until the shared
 * reported flag becomes true. After that, either the static callback or the handler that was the
 * default at construction runs. submitCrash builds one request from the crash data plus any stored
 * earlier data and posts it when the checks pass. If the checks fail, the reply is empty or not 0,
 * or the post throws, it hands the crash to a context-taking call instead. reportException sends a
 * small error payload and swallows its own failures.
 */
package com.testin.agent.a;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * submitCrash writes this on every path, and the wait loop in sendError reads it from another
     * thread, so it is volatile.
     */
    volatile boolean reported = false;
    /**
     * Set on the first uncaught exception and never cleared, so any later uncaught exception on
     * any thread takes the kill path.
     */
    private volatile boolean crashing = false;
    boolean disabled = false;
    public static TestinUncaughtExceptionHandler callback;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    Context mContext;

    private CrashHandler(Context context) {
        mContext = context;
        // Captured once, when getInstance first builds the instance, so later changes to the
        // default handler do not affect what uncaughtException delegates to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * The context from the first call is kept; later calls ignore their argument and return the
     * same instance.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    void submitCrash(final com.testin.agent.b.a crashData) {
        com.testin.agent.c.m cpiRequest = new com.testin.agent.c.m();
        com.testin.agent.b.c storage = new com.testin.agent.b.c(mContext);
        com.testin.agent.c.m savedData = storage.b();

        // The post goes ahead only when the first check passes and either the second check passes
        // or the Wi-Fi-only setting is off; otherwise the else branch runs.
        if (com.testin.agent.e.c.a(mContext) && !(!com.testin.agent.e.g.h() && h.a.isReportOnlyWifi())) {
            // Codes 10 and 11 choose the request name and payload; any other code leaves
            // cpiRequest without either, and it is still sent.
            switch (Integer.valueOf(crashData.c())) {
                case 10:
                    cpiRequest.a("submit");
                    cpiRequest.b(com.testin.agent.e.a.a(crashData));
                    break;
                case 11:
                    cpiRequest.a("exception");
                    cpiRequest.b(com.testin.agent.e.a.b(crashData));
                    break;
                default:
                    break;
            }

            JSONArray parameters = new JSONArray();

            parameters.put(cpiRequest.a());

            // Stored earlier data travels in the same array, so one post can carry two entries.
            if (savedData != null) {
                parameters.put(savedData.a());
            }

            try {
                com.testin.agent.e.g.a((Long) null);
                int crashUploadMaxNUM = com.testin.agent.e.d.j(mContext);
                String res = k.a(com.testin.agent.e.c.a("/cpi/crash"), parameters.toString(), "submore", crashUploadMaxNUM);
                // An empty reply is treated like a failed post, so the crash goes to the same
                // context-taking call used on the error paths.
                if (TextUtils.isEmpty(res)) {
                    com.testin.agent.e.a.a(mContext, crashData);
                } else {
                    JSONObject json = new JSONObject(res);
                    // Only a value of 0 in field en skips the crash fallback, and storage then
                    // gets a(-1); any other value runs the fallback and gives storage b(-1).
                    switch (json.getInt("en")) {
                        case 0:
                            if (savedData != null) {
                                storage.a(-1);
                            }
                            break;
                        default:
                            com.testin.agent.e.a.a(mContext, crashData);
                            if (savedData != null) {
                                storage.b(-1);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                com.testin.agent.e.a.a(mContext, crashData);
                reportException(e);
            } finally {
                // Set in finally so the wait in sendError ends even when the post throws.
                reported = true;
            }
        } else {
            com.testin.agent.e.a.a(mContext, crashData);
            reported = true;
        }

    }

    /**
     * Static so it can run without an instance. It sends only the error text under key et, follows
     * the same Wi-Fi rule as submitCrash, and ignores its own failures so it never throws back
     * into callers.
     */
    public static void reportException(Exception e) {
        try {
            if (com.testin.agent.e.g.h()
                    || !h.a.isReportOnlyWifi()) {

                JSONObject params = new JSONObject();
                params.put("et", com.testin.agent.e.g.a(e));
                String data = params.toString();

                if (com.testin.agent.e.c.a(h.b)) {
                    k.a(com.testin.agent.e.c.a("/cpi/crash"), data, "sdkcatch", 30000);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 自定义方法用于发送捕获到的异常信息
     */
    public void sendError(int type, String description, String firstReference) {
        if (mContext == null) {
            Exception e = new Exception("mContext is null");
            reportException(e);
            return;
        }

        com.testin.agent.e.g.a((Long) null);
        Thread thStart = new e(this, type, description, firstReference);
        // Reset before the thread starts, so a true value left over from an earlier report does
        // not end the wait at once.
        reported = false;
        thStart.start();

        // wait until the report thread has finished
        while (!reported) {
            try {
                // Polls every millisecond; the calling thread, which is the crashing thread when
                // called from uncaughtException, stays blocked until reported turns true.
                Thread.sleep(1);
            } catch (Exception e) {
                reportException(e);
            }
        }
    }

    public void sendEvent(int type, String description, String firstReference) {
        // Unlike sendError, this returns at once without waiting or touching reported, and it also
        // does nothing while disabled is set.
        if (mContext == null || disabled)
            return;

        com.testin.agent.e.g.a((Long) null);
        Thread thEvent = new f(this, type, description, firstReference);
        thEvent.start();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A second uncaught crash after the first kills the process at once instead of reporting
        // again.
        if (crashing) {
            Process.killProcess(Process.myPid());
        } else {
            crashing = true;
            sendError(0, com.testin.agent.e.g.a(throwable), "");
        }
        // When a callback is set, the saved default handler is skipped; the two-second sleep comes
        // first and the callback runs after it.
        if (callback != null) {
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                reportException(e);
            }
            callback.testinUncaughtException();
        } else if (defaultHandler != null) {
            // Passes the same thread and throwable on, so the handler saved at construction still
            // runs after the report.
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

}
