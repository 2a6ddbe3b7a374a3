/*
 * Host callbacks for init, login data and payment result strings.
 */
package com.calrivik.listener;

public interface YZListener {

    public void onInit();

    public void onLogin(String loginData);

    public void onPay(String payData);

}
