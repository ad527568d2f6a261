/*
 * Login screen that fills its fields from cached credentials and logs in automatically when both
 * values are present; otherwise it waits for the login button. attemptLogin checks connectivity
 * and then validates the trimmed input, showing only the first rule that fails. Only input that
 * passes every rule reaches doLogin, which shows a loading indicator and sends the request. The
 * response arrives as a LoginResponseBean on the event bus: result code "0" opens the main screen
 * and finishes this one, and any other code shows the server's message. The right header text
 * opens registration.
 */
package com.dravetix.dwxt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.MainActivity;
import com.dravetix.dwxt.activity.api.LoginApi;
import com.dravetix.dwxt.net.LoginResponseBean;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.util.NetworkUtils;
import com.dravetix.dwxt.util.ToastUtils;
import com.dravetix.dwxt.util.UserStateUtils;
import com.dravetix.dwxt.util.ViewUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LoginActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;

    private String userName;
    private String password;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        // Registered before the fields are filled, because fillSavedAccount may send a request
        // whose response is delivered through the bus.
        EventBus.getDefault().register(this);

        initLoginViews();
        fillSavedAccount();
    }

    private void fillSavedAccount() {
        userName = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        accountEdit.setText(userName);
        passwordEdit.setText(password);

        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            // The automatic attempt re-reads the fields, so cached values go through the same
            // trimming and validation as typed ones.
            attemptLogin();
        }
    }

    private void initLoginViews() {
        setRightText("注册");
        setBackVisible(false);
        ImageView ivIcon = findViewById(R.id.ivIcon);

        ivIcon.setImageResource(ViewUtils.getPackageInfo().applicationInfo.icon);
        accountEdit = findViewById(R.id.account_edt);
        passwordEdit = findViewById(R.id.pwd_edt);
        // Both clickable views route to onClick, which dispatches on the view id.
        findViewById(R.id.ivLogin).setOnClickListener(this);

        findViewById(R.id.rightText).setOnClickListener(this);
    }

    private void doLogin() {
        showLoading();
        LoginApi.login(userName, password);
    }


    /**
     * 登录
     */

    private void attemptLogin() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.showMessage(LoginActivity.this, "请链接网络");
            return;
        }

        // Trimming comes before every check, so a password of six characters plus surrounding
        // spaces still passes the length rule.
        userName = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        // Rules run in a fixed order and stop at the first failure; for example, a 5-character
        // account name is reported as too short before the phone-number check runs, and a
        // 17-character password fails the upper length bound.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showMessage(LoginActivity.this, getString(R.string.username_not_null));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showMessage(LoginActivity.this, getString(R.string.password_not_null));
        } else if (userName.length() < 6) {
            ToastUtils.showMessage(LoginActivity.this, getString(R.string.username_length_not_short_six));
        } else if (password.length() < 6) {
            ToastUtils.showMessage(LoginActivity.this, getString(R.string.password_length_not_short_six));
        } else if (password.length() > 16) {
            ToastUtils.showMessage(LoginActivity.this, getString(R.string.confirm_password_length_not_long_32));
        } else if (!UserStateUtils.isPhoneNumber(userName)) {
            ToastUtils.showMessage(LoginActivity.this, getString(R.string.username_only_input_phone_number));
        } else if (UserStateUtils.hasIllegalChars(password)) {
            ToastUtils.showMessage(LoginActivity.this, getString(R.string.password_only_input_char_and_number));
        } else {
            doLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean responseBean) {
        // A response with no head shows no message and does not navigate; only the progress dialog
        // is dismissed.
        if (responseBean.getHead() != null && "0".equals(responseBean.getHead().getResultCode())) {
            hideKeyboard();
            this.startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (responseBean.getHead() != null) {
            ToastUtils.showMessage(LoginActivity.this, responseBean.getHead().getResultMsg());
            // Only this exact server message clears the password field; other errors keep the
            // entered text.
            if ("用户名或密码错误".equals(responseBean.getHead().getResultMsg())) {
                passwordEdit.setText(null);
            }
        }
        // Runs for every response, so the indicator shown in doLogin is always closed once an
        // answer arrives.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivLogin:
                attemptLogin();
                break;
            case R.id.rightText:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }
}
