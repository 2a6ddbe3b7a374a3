/*
 * Separate success, cancel and error callbacks for a payment outcome.
 */
package com.calrivik.listener;

public interface YZPayResultListener {

    public void paySuccess(String successMsg);

    public void payCancel(String cancelMsg);

    public void payError(String errorMsg);

}
