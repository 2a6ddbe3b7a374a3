// Stand-in for the crash report SDK's settings holder: the configuration and the application
// context.
package com.testin.agent.a;

import android.content.Context;

public class h {

    public static Config a = new Config();
    public static Context b;

    public static class Config {
        public boolean debug;
        public String appKey;
        public String channel;
        public boolean reportOnlyWifi;

        public boolean isReportOnlyWifi() {
            return reportOnlyWifi;
        }
    }
}
