// Stand-in for the crash report SDK's crash data: type, description, first reference and time.
package com.testin.agent.b;

public class a {

    private final int type;
    private final String description;
    private final String firstReference;
    private final long time;

    public a(int type, String description, String firstReference) {
        this.type = type;
        this.description = description;
        this.firstReference = firstReference;
        this.time = System.currentTimeMillis();
    }

    public String a() {
        return description;
    }

    public String b() {
        return firstReference;
    }

    public String c() {
        return String.valueOf(type);
    }

    public long d() {
        return time;
    }
}
