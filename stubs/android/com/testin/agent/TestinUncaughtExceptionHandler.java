// Stand-in for the crash report SDK's TestinUncaughtExceptionHandler callback.
package com.testin.agent;

public interface TestinUncaughtExceptionHandler {

    void testinUncaughtException();
}
