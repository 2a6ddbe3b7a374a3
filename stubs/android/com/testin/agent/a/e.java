// Stand-in for the crash report SDK's crash submit thread: hands one crash to the handler.
package com.testin.agent.a;

public class e extends Thread {

    final CrashHandler handler;
    private final int type;
    private final String description;
    private final String firstReference;

    public e(CrashHandler handler, int type, String description, String firstReference) {
        this.handler = handler;
        this.type = type;
        this.description = description;
        this.firstReference = firstReference;
    }

    @Override
    public void run() {
        handler.submitCrash(crash());
    }

    com.testin.agent.b.a crash() {
        return new com.testin.agent.b.a(type, description, firstReference);
    }
}
