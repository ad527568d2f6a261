/*
 * Feedback screen whose toolbar right-text acts as the submit button. It checks the phone and
 * content fields, shows the shared loading dialog, and 700 ms later clears both fields and thanks
 * the user.
 */
package com.dravetix.dwxt.activity;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.util.ToastUtils;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText contentEdit;

    /**
     * Runs on the main thread from the Handler posted in onSubmitClick, and dismisses the loading
     * dialog shown there.
     */
    private void onSubmitSuccess() {
        dismissProgressDialog();
        phoneEdit.setText("");
        contentEdit.setText("");
        ToastUtils.showLong(activity, "感谢您的意见！");
    }

    private void onSubmitClick(View views) {
        String phone = phoneEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure: an empty phone, then a trimmed
        // length other than 11 (a 10-digit entry is rejected), then empty content.
        if (phone.equals("")) {
            ToastUtils.showLong(activity, "请输入你的手机号码");
            return;
        }
        if (phone.length() != 11) {
            ToastUtils.showLong(activity, "请输入正确的手机号码");
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (content.equals("")) {
            ToastUtils.showLong(activity, "请输入你的意见描述");
            return;
        }

        showLoading();
        new Handler().postDelayed(() -> onSubmitSuccess(), 700);
    }

    @Override
    protected void initData() {
        setTitle("意见反馈");
        setRightText("提交");

        phoneEdit = findViewById(R.id.etPhone);
        contentEdit = findViewById(R.id.etContent);
        findViewById(R.id.rightText).setOnClickListener((v) -> onSubmitClick(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
