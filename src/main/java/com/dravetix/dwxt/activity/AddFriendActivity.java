/*
 * Sends a friend request for a phone number. The screen opens through start with an optional
 * prefilled number, and the add button checks the input before calling the server off the main
 * thread. The checks stop at the first failure, in this order: empty, malformed, then equal to the
 * signed-in user's own name.
 */
package com.dravetix.dwxt.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.net.net.ApiResponse;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.RequestFriendDto;
import com.dravetix.dwxt.util.ToastUtils;
import com.dravetix.dwxt.util.UserStateUtils;

/**
 * Sends a friend request to the phone typed and shows the server's answer.
 */
public class AddFriendActivity extends BaseActivity {
    private EditText phoneEdit;

    public static void start(Context context, String phone) {
        context.startActivity(new Intent(context, AddFriendActivity.class).putExtra("phone", phone));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initData() {
        setTitle("添加关注");
        phoneEdit = findViewById(R.id.etPhone);
        phoneEdit.setText(getIntent().getStringExtra("phone"));
        // The activity itself is passed as the listener, so the onClick below handles this button.
        findViewById(R.id.btnAdd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showTip(activity, "请输入手机号码");
        } else if (!UserStateUtils.isPhoneNumber(phone)) {
            ToastUtils.showTip(activity, "请输入正确的手机号码");
        } else if (phone.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.showTip(activity, "请勿添加本用户号码");
        } else {
            showLoading();
            // The request call blocks, so it runs on a new thread; the result is handed back to
            // the UI thread to close the progress dialog and show the toast.
            new Thread(() -> {
                ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                        .requestFriend(new RequestFriendDto().setOtherUserName(phone));
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    // A null response means no reply came, so the generic failure text is shown
                    // instead of a server message.
                    ToastUtils.showTip(activity, response == null ? ApiResponse.FAILED : response.getMessage());
                });
            }).start();
        }
    }
}
