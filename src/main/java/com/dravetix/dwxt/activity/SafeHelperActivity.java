/*
 * Shows a panel of emergency and service phone numbers that the user can dial with one tap. Every
 * number view dials its own displayed text once CALL_PHONE permission is granted. The police entry
 * is the exception: it first shows a confirmation dialog with a red confirm button warning about
 * false reports, and only then dials 110.
 */
package com.dravetix.dwxt.activity;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.util.PhoneCaller;
import com.dravetix.dwxt.util.PermissionUtils;

public class SafeHelperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dials only after PermissionUtils reports CALL_PHONE as granted. A denial does nothing.
     */
    private void callNumber(final String number) {
        PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PhoneCaller.call(activity, number);
            }

            @Override
            public void onDenied() {

            }
        }, "拨打电话权限", Manifest.permission.CALL_PHONE);
    }

    /**
     * The number dialed is the view's displayed text, so each number view's label must be exactly
     * the number to call.
     */
    private void onNumberClick(View v) {
        TextView textView = (TextView) v;
        String phoneNumber = textView.getText().toString();
        callNumber(phoneNumber);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_helper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        findViewById(R.id.tvCallPolice).setOnClickListener(this);
        findViewById(R.id.tv112).setOnClickListener(this);
        findViewById(R.id.tv119).setOnClickListener(this);
        findViewById(R.id.tv120).setOnClickListener(this);
        findViewById(R.id.tv114).setOnClickListener(this);
        findViewById(R.id.tv95518).setOnClickListener(this);
        findViewById(R.id.tv95511).setOnClickListener(this);
        findViewById(R.id.tv95500).setOnClickListener(this);
        findViewById(R.id.tv95585).setOnClickListener(this);
        findViewById(R.id.tv95590).setOnClickListener(this);
        findViewById(R.id.tv95510).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first, then the view id is matched here.
        super.onClick(v);
        switch (v.getId()) {
            // 110 is not taken from the view's text. The user must confirm the warning, and only
            // then is the fixed number dialed.
            case R.id.tvCallPolice:
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "是否确认拨打110？",
                        "虚假报警将承担法律责任，慎重使用110功能", "是");
                builder.setCancelText("否");
                builder.setConfirmTextColor(Color.parseColor("#FF0000"));
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        callNumber("110");
                    }
                });
                builder.show(false);
                break;
            case R.id.tv112:
                onNumberClick(v);
                break;
            case R.id.tv120:
                onNumberClick(v);
                break;
            case R.id.tv114:
                onNumberClick(v);
                break;
            case R.id.tv119:
                onNumberClick(v);
                break;
            case R.id.tv95518:
                onNumberClick(v);
                break;
            case R.id.tv95511:
                onNumberClick(v);
                break;
            case R.id.tv95500:
                onNumberClick(v);
                break;
            case R.id.tv95585:
                onNumberClick(v);
                break;
            case R.id.tv95590:
                onNumberClick(v);
                break;
            case R.id.tv95510:
                onNumberClick(v);
                break;
        }
    }
}
