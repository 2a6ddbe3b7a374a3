// Stand-in for the crash report SDK's event thread: keeps one event in the local crash file.
package com.testin.agent.a;

public class f extends e {

    public f(CrashHandler handler, int type, String description, String firstReference) {
        super(handler, type, description, firstReference);
    }

    @Override
    public void run() {
        com.testin.agent.e.a.a(handler.mContext, crash());
    }
}
