/*
 * Runs the account registration screen. A phone-number account, a password entered twice and an
 * agreement checkbox are always collected. An SMS code field is added when a stored preference
 * asks for one. Input is validated locally, in a fixed order, before RegisterHelper sends the
 * request. Responses arrive as EventBus events on the main thread: a register response either
 * closes the screen or shows the server's message, and a send-code result starts a 90-second
 * countdown on the code button.
 */
package com.dravetix.dwxt.activity;

import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.helper.RegisterHelper;
import com.dravetix.dwxt.bean.eventbus.SendSmsCodeEvent;
import com.dravetix.dwxt.net.RegisterResponseBean;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.util.NetworkUtils;
import com.dravetix.dwxt.util.SharePreferenceUtils;
import com.dravetix.dwxt.util.ToastUtils;
import com.dravetix.dwxt.util.UserStateUtils;
import com.dravetix.dwxt.util.ViewUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterActivity extends BaseActivity {
    private EditText smsCodeEdit;
    private TextView smsCodeButton;
    private EditText accountEdit, passwordEdit, confirmPasswordEdit;

    private CodeCountdownTimer countDownTimer;

    private String account;
    private String password;
    private String confirmPassword;
    private String smsCode;
    private View smsCodeContainer;
    private CheckBox agreementCheck;

    /**
     * Read from shared preferences once, when the activity object is built. It controls whether
     * the SMS row is visible, whether an empty code fails validation and which register call is
     * made.
     */
    boolean needSmsCode = (boolean) SharePreferenceUtils.get("need_sms_verification_code", false);

    private void setupViews() {
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(ViewUtils.getPackageInfo().applicationInfo.icon);

        // 90000 ms in total with a 1000 ms tick locks the code button for 90 seconds.
        countDownTimer = new CodeCountdownTimer(90000, 1000);
        smsCodeContainer = findViewById(R.id.cvCode);
        smsCodeEdit = findViewById(R.id.etSmsCode);
        smsCodeButton = findViewById(R.id.tvGetSmsCode);
        accountEdit = findViewById(R.id.account_edt);
        passwordEdit = findViewById(R.id.pwd_edt);
        confirmPasswordEdit = findViewById(R.id.con_edt);
        agreementCheck = findViewById(R.id.cbAgreement);

        smsCodeButton.setOnClickListener(this);
        findViewById(R.id.ivRegister).setOnClickListener(this);
        findViewById(R.id.rightText).setOnClickListener(this);

        smsCodeContainer.setVisibility(needSmsCode ? View.VISIBLE : View.GONE);

        // In this text, positions 2 to 8 (exclusive) cover 《用户协议》 and position 9 to the end covers
        // 《隐私政策》. The spans below depend on those offsets, so changing the wording means moving
        // them too.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("同意《用户协议》和《隐私政策》");
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolActivity.start(activity, 0);
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolActivity.start(activity, 1);
            }
        };
        builder.setSpan(userAgreement, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyPolicy, 9, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheck.setText(builder);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 9, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheck.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again after the colour spans are added so the shown copy carries both
        // link and colour spans. LinkMovementMethod is what lets the clickable spans react to
        // taps.
        agreementCheck.setText(builder);
    }

    /**
     * The SMS variant is used only when needSmsCode is set. The response comes back through
     * registerEventBus.
     */
    private void sendRegisterRequest() {
        if (needSmsCode) {
            RegisterHelper.registerWithSmsCode(account, password, smsCode);
        } else {
            RegisterHelper.register(account, password);
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. The order is: account, SMS
     * code if required, both passwords present, both passwords 6 to 16 characters, phone-number
     * account, allowed characters, matching passwords, then the agreement box. For example, a
     * 5-character password fails the length check even when the confirmation differs.
     */
    private void attemptRegister() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(RegisterActivity.this, "请连接网络");
            return;
        }
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        smsCode = smsCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.username_not_null));
        } else if (needSmsCode && TextUtils.isEmpty(smsCode)) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.sms_not_null));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.password_not_null));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.confirm_password_not_null));
        } else if (password.length() < 6) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.password_length_not_short_six));
        } else if (password.length() > 16) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.confirm_password_length_not_long_32));
        } else if (confirmPassword.length() < 6) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.confirm_password_length_not_short_six));
        } else if (confirmPassword.length() > 16) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.confirm_password_length_not_long_32));
        } else if (!UserStateUtils.isPhoneNumber(account)) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.username_only_input_phone_number));
        } else if (UserStateUtils.hasIllegalChars(password)) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.password_only_input_char_and_number));
        } else if (UserStateUtils.hasIllegalChars(confirmPassword)) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.confirm_password_only_input_char_and_number));
        } else if (!confirmPassword.equals(password)) {
            ToastUtils.showToast(RegisterActivity.this, getString(R.string.password_compare_fail));
        } else if (!agreementCheck.isChecked()) {
            ToastUtils.showToast(this, "请勾选同意《用户协议》和《隐私政策》");
        } else {
            sendRegisterRequest();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        setRightText("登录");
        setBackVisible(true);
        setupViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightText:
                finish();
                break;
            case R.id.ivRegister:
                attemptRegister();
                break;
            case R.id.tvGetSmsCode:
                // A code is requested only for text that passes the phone-number check. The
                // countdown starts later, when the send result arrives.
                String account = accountEdit.getText().toString();
                if (!UserStateUtils.isPhoneNumber(account)) {
                    ToastUtils.show(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                    return;
                }
                RegisterHelper.sendSmsCode(account);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from changing the code button after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A result code of "0" counts as success and closes this screen. Any other code shows the
     * server's message and keeps the form.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean registerResponseBean) {//注册接口返回
        if ("0".equals(registerResponseBean.getHead().getResultCode())) {
            ToastUtils.showToast(RegisterActivity.this, "注册成功!");
            finish();
        } else {
            ToastUtils.showToast(RegisterActivity.this, registerResponseBean.getHead().getResultMsg());
        }
    }

    /**
     * The countdown starts only after the server reports the code as sent, so a failed send leaves
     * the button available.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSmsEventBus(SendSmsCodeEvent event) {//发送验证码
        if (event != null) {
            ApiResponse response = event.getApiResponse();
            if (response.success()) {
                ToastUtils.show(activity, "验证码已发送", Toast.LENGTH_SHORT);
                countDownTimer.start();
            } else {
                ToastUtils.show(activity, response.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * While running, the button is disabled, grey and shows the whole seconds left. For example,
     * 45500 ms left shows "45s". onFinish makes the button clickable again and changes its label
     * to a re-request prompt.
     */
    private class CodeCountdownTimer extends CountDownTimer {
        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            smsCodeButton.setText("重新获取");
            smsCodeButton.setBackgroundResource(R.drawable.oval_theme_selector25);
            smsCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            smsCodeButton.setClickable(false);
            smsCodeButton.setBackgroundResource(R.drawable.oval_gray15);
            smsCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
