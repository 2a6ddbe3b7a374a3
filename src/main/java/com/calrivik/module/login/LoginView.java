/*
 * A login dialog that forwards button clicks to a presenter and lets the presenter drive what it
 * shows. The constructor inflates the layout and builds a non-cancelable dialog once, and
 * setPresenter must run before any button is clicked. Every show and hide method posts its change
 * to the UI thread through the context, so the presenter may call them from any thread; for that,
 * the context must be an Activity.
 */
package com.calrivik.module.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrivik.util.Constant;
import com.calrivik.util.SavaData;

import wx.ylxb.com.yzsdk.R;

public class LoginView implements LoginContract.View, View.OnClickListener {

    private View uiView;
    private AlertDialog loginDialogView;
    private Context mContext;
    private LoginContract.Presenter loginPresenter;
    private EditText et_account;
    private EditText et_password;
    private TextView tv_hint;
    private ProgressBar pb_loading;

    public LoginView(Context context) {
        mContext = context;
        createUI();
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        loginPresenter = presenter;
    }

    private void createUI() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        uiView = layoutInflater.inflate(R.layout.yz_login_ui, null);
        et_account = uiView.findViewById(R.id.et_account);
        et_password = uiView.findViewById(R.id.et_password);
        tv_hint = uiView.findViewById(R.id.tv_hint);
        pb_loading = uiView.findViewById(R.id.pb_loading);
        uiView.findViewById(R.id.btn_login).setOnClickListener(this);
        uiView.findViewById(R.id.btn_register).setOnClickListener(this);
        uiView.findViewById(R.id.btn_facebook).setOnClickListener(this);
        uiView.findViewById(R.id.btn_google).setOnClickListener(this);
        // Neither back nor a touch outside closes the dialog, so it is closed from code, by
        // hideLoginUI.
        loginDialogView = new AlertDialog.Builder(mContext).setView(uiView).setCancelable(false).create();
        loginDialogView.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read before the id check; the social buttons ignore them and pass empty
        // strings instead.
        String account = et_account.getText().toString();
        String password = et_password.getText().toString();
        // Clears any earlier error and shows the spinner for every button; the spinner stays until
        // hideLoadingUI or showLoginUI hides it.
        hideErrorUI();
        showLoadingUI();
        int id = v.getId();
        if (id == R.id.btn_login) {
            loginPresenter.login(Constant.LoginType.Official, account, password);
        } else if (id == R.id.btn_register) {
            loginPresenter.register(account, password);
        } else if (id == R.id.btn_facebook) {
            loginPresenter.login(Constant.LoginType.FaceBook, "", "");
        } else if (id == R.id.btn_google) {
            loginPresenter.login(Constant.LoginType.Google, "", "");
        }
    }

    private void runOnUiThread(Runnable action) {
        ((Activity) mContext).runOnUiThread(action);
    }

    /**
     * Shows the dialog with the last account used, when one was saved.
     */
    @Override
    public void showLoginUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String account = SavaData.getInstance().readData("Acount", "lastUseData");
                String password = SavaData.getInstance().readData("PassWord", "lastUseData");
                // Prefills only when both values were saved and the account is not "-1", which is
                // treated here as no saved account.
                if (account != null && password != null && !account.equals("-1")) {
                    et_account.setText(account);
                    et_password.setText(password);
                }
                // Each show starts with the spinner and hint hidden, clearing what an earlier
                // attempt left.
                pb_loading.setVisibility(View.GONE);
                tv_hint.setVisibility(View.GONE);
                // This guard keeps a repeated call from showing the same dialog twice.
                if (!loginDialogView.isShowing()) {
                    loginDialogView.show();
                }
            }
        });
    }

    @Override
    public void hideLoginUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismiss keeps the dialog object and its views, so a later showLoginUI can show
                // it again.
                loginDialogView.dismiss();
            }
        });
    }

    @Override
    public void showLoadingUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_loading.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoadingUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_loading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showErrorUI(final String hint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The hint stays visible until hideErrorUI, the next click or showLoginUI hides
                // it.
                tv_hint.setText(hint);
                tv_hint.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideErrorUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_hint.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showAcountAndPassword(final String acount, final String password) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Overwrites both fields with the given values, replacing anything the user had
                // typed.
                et_account.setText(acount);
                et_password.setText(password);
            }
        });
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
