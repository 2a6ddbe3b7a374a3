// Stand-in for the crash report SDK's event thread: keeps one event in the local crash file.
package com.testin.agent.a;

public class f extends Thread {

    private final CrashHandler handler;
    private final int type;
    private final String description;
    private final String firstReference;

    public f(CrashHandler handler, int type, String description, String firstReference) {
        this.handler = handler;
        this.type = type;
        this.description = description;
        this.firstReference = firstReference;
    }

    @Override
    public void run() {
        com.testin.agent.e.a.a(handler.mContext,
                new com.testin.agent.b.a(type, description, firstReference));
    }
}
