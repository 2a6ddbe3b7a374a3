/*
 * Single callback, touchItemCity, that receives an int position.
 */
package com.calrivik.listener;

public interface YZchooseCityListener {

    public void touchItemCity(int position);

}
