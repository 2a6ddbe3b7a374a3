// Stand-in for the crash report SDK's settings helper: the upload timeout.
package com.testin.agent.e;

import android.content.Context;

public class d {

    public static int j(Context context) {
        return 30000;
    }
}
