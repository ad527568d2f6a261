/*
 * Base screen for the app's activities. onCreate inflates the subclass layout, wires the shared
 * toolbar views, runs the subclass initData, and then registers with LocationListenerManager so
 * that push callbacks reach the screen. Those callbacks cover SOS alerts, safe notices, follow
 * requests and location requests, and each one is shown as a dialog. Subclasses supply getLayoutId
 * and initData, and can use the title, right-text, back-button, loading-dialog and keyboard
 * helpers. A single progress dialog lives in a static field and is rebuilt whenever a different
 * screen asks to show it. onDestroy undoes the registrations made in onCreate: with MyApplication
 * and with the listener manager.
 */
package com.dravetix.dwxt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.MyApplication;
import com.dravetix.dwxt.activity.api.FriendApi;
import com.dravetix.dwxt.activity.api.LocationApiCalls;
import com.dravetix.dwxt.bean.FriendRequestStatusEnum;
import com.dravetix.dwxt.bean.HelpMeMsg;
import com.dravetix.dwxt.bean.ISafeMsg;
import com.dravetix.dwxt.bean.JPushBean;
import com.dravetix.dwxt.bean.ReplyAskForFriendLocationMsg;
import com.dravetix.dwxt.bean.RequestAskForFriendLocationMsg;
import com.dravetix.dwxt.bean.eventbus.PushRequestSosListEvent;
import com.dravetix.dwxt.bean.eventbus.RequestFriendEvent;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.dialog.FriendRequestDialog;
import com.dravetix.dwxt.net.net.common.dto.ProcessRequestFriendDto;
import com.dravetix.dwxt.util.ViewUtils;
import com.dravetix.dwxt.util.listener.LocationListenerManager;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, LocationListenerManager.PushMessageListener {

    /**
     * Toolbar views found in initViews. Any of them is null when the subclass layout lacks that
     * id, which is why the helpers below check for null before using them.
     */
    private TextView titleView;
    private View rightIconView, rightTextLayout;//切换图标和文字标签
    private TextView rightTextView;
    private View backView;

    /**
     * Same object as this. It is set in onCreate before initData, so subclasses and the anonymous
     * dialog listeners can use it as a Context. It is null until onCreate runs.
     */
    protected Activity activity;

    /**
     * Static, so one field serves every screen. A screen that did not create the dialog builds its
     * own in showProgressDialog, since a dialog shows on the window of the activity it was made for.
     */
    private static ProgressDialog progressDialog;

    /**
     * Called from onCreate after the layout is set and the toolbar views are found, so setTitle
     * and setRightText already work inside it.
     */
    protected abstract void initData();

    /**
     * Layout resource passed to setContentView. It should contain the toolbar ids that initViews
     * looks up, or those helpers silently do nothing.
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    private void initViews() {
        rightIconView = findViewById(R.id.rightIcon);
        rightTextLayout = findViewById(R.id.rightText);
        backView = findViewById(R.id.ivReturn);

        titleView = findViewById(R.id.toolbar_title);
        rightTextView = findViewById(R.id.tvRight);

        // The default title and style are applied here, so a setTitle call in the subclass
        // initData, which runs later, overrides them.
        if (titleView != null) {
            titleView.setText(ViewUtils.getDefaultTitle());
            ViewUtils.setTitleStyle(titleView);
        }
        if (backView != null) {
            // The back view behaves like the system back key. A subclass can replace this by
            // setting its own listener on the same view.
            backView.setOnClickListener((v) -> onBackClick(v));
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * showProgressDialog with title.
     */
    protected void showProgressDialog(String title, String msg, boolean canBack) {
        // Reuses the dialog only when this screen owns it. For example, screen A shows loading,
        // then screen B opens and calls showLoading; the owner is A, so A's dialog is dismissed
        // and B builds a new one on its own window.
        if (progressDialog == null || progressDialog.getOwnerActivity() != this) {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setOwnerActivity(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(canBack);
        // The guard lets a caller change the title or message of a dialog that is already visible
        // without calling show twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 取消ProgressDialog
     */
    protected void dismissProgressDialog() {
        // Keeps the instance, so the next showProgressDialog from the same screen reuses it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 正在加载Dialog.
     */
    protected void showLoading() {
        // Uses an empty title and lets the back key cancel the dialog.
        showProgressDialog("", "加载中...", true);
    }

    /**
     * 释放进度条
     */
    protected void releaseProgressDialog() {
        dismissProgressDialog();
        // Clearing the static field makes the next request build a fresh dialog. This runs from
        // onDestroy of every screen, whichever screen owns the current dialog.
        progressDialog = null;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    /**
     * 设置返回视图可见
     */
    public void setBackVisible(boolean visible) {
        if (backView != null) {
            // GONE also removes the space the back view takes up in the toolbar.
            backView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 收到SOS求助消息
     */
    @Override
    public void onSosHelpReceived(HelpMeMsg msg) {
        // The refresh event is posted before the dialog appears, so subscribers update their SOS
        // list even if the user never opens the dialog.
        EventBus.getDefault().post(new PushRequestSosListEvent());
        FriendRequestDialog dialog = new FriendRequestDialog(activity, "SOS求助", msg.getUserName() + "正在向你求助，请及时联系提供帮助", "查看位置", "关闭");
        // Auto-dismiss is turned off, and the close handler below dismisses the dialog itself.
        dialog.setAutoDismiss(false);
        dialog.setSosStyle(true);
        dialog.setListener(new FriendRequestDialog.FriendRequestListener() {
            @Override
            public void onCloseClick(FriendRequestDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLocateClick(FriendRequestDialog dialog) {

            }

            @Override
            public void onCancel(FriendRequestDialog dialog) {

            }
        });
        dialog.show();
    }

    /**
     * 请求获取位置答复通知
     */
    @Override
    public void onLocationReplyReceived(ReplyAskForFriendLocationMsg reply) {
        // An accepted reply shows a button that opens LocationActivity for that friend with type
        // 0. A refused reply only shows a notice with no listener.
        if (reply.getAgreement()) {
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "请求获取位置答复", reply.getFriendUserName() + " 同意了您的查看位置请求，您可以立即查看他的位置", "立即查看");
            builder.applyLocationStyle();
            builder.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onPositiveClick() {
                    LocationActivity.start(activity, reply.getFriendUserName(), reply.getFriendRemark(), 0);
                }
            });
            builder.show(false);
        } else {
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "请求获取位置答复", reply.getFriendUserName() + " 拒绝了您的查看位置请求，您不能查看他的位置信息，您也可以再次请求查看位置", "我知道了");
            builder.applyLocationStyle();
            builder.show(false);
        }
    }

    /**
     * 收到好友请求
     */
    @Override
    public void onFriendRequestReceived(JPushBean msg) {
        // A null push message is ignored.
        if (msg != null) {
            showFriendRequestDialog(msg);
        }
    }

    /**
     * Both buttons send the same request id through FriendApi.processRequestFriend and differ only
     * in the accept flag. No response is handled here.
     */
    private void showFriendRequestDialog(final JPushBean bean) {
        //显示朋友请求对话框
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "请求添加关注", bean.getUserName() + " 正在请求关注你", "同意");
        builder.setNegativeText("拒绝");
        builder.setListener(new ConfirmDialog.DualActionListener() {
            @Override
            public void onNegativeClick() {
                FriendApi.processRequestFriend(new ProcessRequestFriendDto()
                        .setRequestId(bean.getId())
                        .setAccept(false));
            }

            @Override
            public void onPositiveClick() {
                FriendApi.processRequestFriend(new ProcessRequestFriendDto()
                        .setRequestId(bean.getId())
                        .setAccept(true));
            }
        });
        builder.show(false);
    }

    /**
     * 好友请求处理结果反馈
     */
    @Override
    public void onFriendRequestResult(JPushBean msg) {
        if (msg != null) {
            // Only ACCEPT and DENIED show a dialog; any other status shows nothing. ACCEPT also
            // posts RequestFriendEvent before showing the blue dialog.
            if (msg.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {
                EventBus.getDefault().post(new RequestFriendEvent());
                //同意关注
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this, "关注结果反馈", "你的关注请求已被（" + msg.getOtherUserName() + "）同意", "知道了");
                builder.setPositiveColor(Color.parseColor("#0066FF"));
                builder.show(false);
            } else if (msg.getRequestStatus() == FriendRequestStatusEnum.DENIED) {
                //拒绝关注
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this, "关注结果反馈", "你的关注请求已被（" + msg.getOtherUserName() + "）拒绝", "知道了");
                builder.setPositiveColor(Color.parseColor("#CC0000"));
                builder.show(false);
            }
        }
    }

    @Override
    public void onSafeReceived(ISafeMsg msg) {
        // Posts the same refresh event as onSosHelpReceived, then shows a notice, passing null as
        // the second button label.
        EventBus.getDefault().post(new PushRequestSosListEvent());

        FriendRequestDialog dialog = new FriendRequestDialog(activity, "SOS提醒", msg.getUserName() + "已安全", "知道了", null);
        dialog.setSosStyle(true);
        dialog.show();
    }

    /**
     * The reply sends back the asker's user name and the request code, with true for allow or
     * false for refuse.
     */
    @Override
    public void onLocationRequestReceived(RequestAskForFriendLocationMsg request) {
        //显示位置请求对话框
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "请求获取位置提示", request.getFriendUserName() + " 请求获取您的位置，是否允许", "允许");
        builder.setNegativeText("拒绝");
        builder.applyLocationStyle();
        builder.setListener(new ConfirmDialog.DualActionListener() {
            @Override
            public void onNegativeClick() {
                //拒绝
                LocationApiCalls.replyLocationRequest(request
                        .getFriendUserName(), request.getRequestCode(), false);
            }

            @Override
            public void onPositiveClick() {
                LocationApiCalls.replyLocationRequest(request
                        .getFriendUserName(), request.getRequestCode(), true);
            }
        });
        builder.show(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here. The layout must be set before initViews looks up views, and
        // initViews must run before initData so that subclass title and right-text calls find
        // their views.
        setContentView(getLayoutId());
        MyApplication.addActivity(this);
        activity = this;
        initViews();
        // Registration with LocationListenerManager comes after initData, so push dialogs only
        // appear once the subclass is set up. onDestroy removes the registration again.
        initData();
        //注册监听事件
        LocationListenerManager.getInstance().addListener(this);
    }

    /**
     * 供子类再onCreate里面调用.
     */
    public void setRightText(String text) {
        // Hides the right-side icon and shows the text label in its place.
        if (rightTextView != null) {
            rightIconView.setVisibility(View.GONE);
            rightTextLayout.setVisibility(View.VISIBLE);
            rightTextView.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. The shared dialog is dismissed and cleared before the screen
        // is removed from MyApplication and from the listener manager.
        releaseProgressDialog();

        MyApplication.removeActivity(this);
        LocationListenerManager.getInstance().removeListener(this);
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when an input method is active and a focused view with a
            // window token exists. Any exception is printed and swallowed.
            if (imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty default, so subclasses that call super.onClick get no extra behaviour.
     */
    @Override
    public void onClick(View v) {

    }
}
