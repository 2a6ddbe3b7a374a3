/*
 * Single no-argument callback, onTouchDissmiss, for listeners to implement.
 */
package com.calrivik.listener;

public interface YZUpdateListener {

    public void onTouchDissmiss();

}
