/*
 * Contract for a check that reports pass or fail and its message.
 */
package com.privonor.android.sdk.view.widget.text;

public interface IValidate {

    String getErrorMessage();

    boolean validate();
}
