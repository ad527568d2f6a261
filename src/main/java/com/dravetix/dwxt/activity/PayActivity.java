/*
 * Runs the membership purchase screen. It shows products in a three-column grid and lets the user
 * pay for the selected one with Alipay or WeChat. It then polls the server about the order until
 * the order leaves the pending state. Results arrive as EventBus events on the main thread: a
 * product list fills the adapter, a PayEvent starts polling, and a PayResultEvent posted from the
 * polling thread closes the progress dialog and shows a result dialog. The polling flag is shared
 * between the main thread and the network thread. onDestroy clears that flag and unregisters from
 * EventBus.
 */
package com.dravetix.dwxt.activity;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.beidouzhixun.dingwei.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dravetix.dwxt.activity.helper.PurchaseHelper;
import com.dravetix.dwxt.adapter.ProductAdapter;
import com.dravetix.dwxt.bean.eventbus.PayEvent;
import com.dravetix.dwxt.bean.eventbus.PayResultEvent;
import com.dravetix.dwxt.dialog.ConfirmDialog;
import com.dravetix.dwxt.net.PayDao;
import com.dravetix.dwxt.net.net.AppExecutors;
import com.dravetix.dwxt.net.net.BaseDto;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.OrderStatusDto;
import com.dravetix.dwxt.net.net.common.vo.LoginVO;
import com.dravetix.dwxt.net.net.common.vo.OrderVO;
import com.dravetix.dwxt.net.net.common.vo.ProductVO;
import com.dravetix.dwxt.net.net.common.vo.UserFeatureVO;
import com.dravetix.dwxt.net.net.constants.PayTypeEnum;
import com.dravetix.dwxt.util.ScreenUtils;
import com.dravetix.dwxt.util.NetworkUtils;
import com.dravetix.dwxt.util.ToastUtils;
import com.dravetix.dwxt.wiget.SpaceItemDecoration;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayActivity extends BaseActivity implements View.OnClickListener, ProductAdapter.OnProductSelectedListener, IWXAPIEventHandler {

    private RecyclerView recyclerView;
    private AppCompatEditText phoneInput;
    private IWXAPI wxApi;
    private ProductAdapter productAdapter;
    private View wxPayButton;
    private View alipayButton;
    /**
     * Set by onClick just before pay() and read there to choose ALIPAY_APP or WXPAY_APP.
     */
    private boolean useAlipay;

    /**
     * Set before the polling task is submitted and cleared by any terminal order status or by
     * onDestroy. The poll loop rereads it on every pass.
     */
    private final AtomicBoolean polling = new AtomicBoolean();

    /**
     * Checks the network, then passes the selected product, the payment type and the trimmed phone
     * field to PurchaseHelper.pay. With no adapter or no selection it only shows a toast asking
     * the user to choose a product.
     */
    private void pay() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        PayTypeEnum payType = useAlipay ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;
        // The current WeChat API instance is handed to the PayDao singleton before every payment,
        // whichever channel was picked.
        PayDao.getInstance().setApi(wxApi);
        if (productAdapter != null && productAdapter.getSelectedProduct() != null) {
            PurchaseHelper.pay(this, productAdapter.getSelectedProduct(), payType, phoneInput.getText().toString().trim());
        } else {
            ToastUtils.showShort(activity, "请选择商品");
        }
    }


    private void showProducts(List<ProductVO> list) {
        if (productAdapter != null) {
            productAdapter.setData(list);
        }
    }

    /**
     * Shown when the product list comes back null or empty. The dialog cannot be dismissed with
     * Back, and its retry button runs loadProducts again, which shows the loading state and
     * fetches the products again.
     */
    private void showProductLoadError() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, "温馨提示",
                "商品数据初始化失败，请重试！", "重试");
        builder.setCancelText("取消");
        builder.setNotCancelable();
        builder.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                loadProducts();
            }
        });
        builder.show(false);
    }

    /**
     * Used for every final payment outcome. Whatever the message, confirming sets RESULT_OK and
     * finishes, so the caller receives RESULT_OK even after a refunded or closed order.
     */
    private void showResultDialog(String title, String content) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity, title,
                content, "确定");
        builder.setNotCancelable();
        builder.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.show(false);
    }

    private void startOrderPolling(String orderNo) {
        // The progress dialog stays up until payResultEvent dismisses it, or until Back, since an
        // abandoned order stays pending.
        showProgressDialog("温馨提示", "正在同步支付数据,请稍后...", true);
        polling.set(true);
        // pollOrderStatus blocks on network calls and sleeps, so it must run on the network
        // executor and not on the main thread.
        AppExecutors.runNetworkIO(() -> pollOrderStatus(orderNo));
    }

    private void loadProducts() {
        showLoading();
        PurchaseHelper.fetchProducts();
    }

    private void initRecyclerView() {
        productAdapter = new ProductAdapter(this, this);
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        int space = ScreenUtils.dp2px(activity, 2);
        recyclerView.addItemDecoration(new SpaceItemDecoration(3, space, space));
    }

    /**
     * The WeChat button shows only when the cached login config holds a non-empty wxappId. The
     * Alipay button hides when disableAlipay is true.
     */
    private void updateChannelVisibility() {
        String wechatAppId = CacheUtils.getLoginData().getConfig("wxappId", "");
        wxPayButton.setVisibility(TextUtils.isEmpty(wechatAppId) ? View.GONE : View.VISIBLE);
        boolean disableAlipay = CacheUtils.getLoginData().getConfigBoolean("disableAlipay", false);
        alipayButton.setVisibility(disableAlipay ? View.GONE : View.VISIBLE);
    }

    /**
     * handleIntent routes the launching intent to this activity's onReq and onResp, which only
     * log. registerApp then registers the same app id that updateChannelVisibility checks.
     */
    private void initWxApi() {
        String appId = CacheUtils.getLoginData().getConfig("wxappId", "");
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.handleIntent(getIntent(), this);
        wxApi.registerApp(appId);
    }

    // Polls the order until it is paid, refunded or closed
    private void pollOrderStatus(String orderId) {
        CommonApiService apiService = HttpUtils.getInstance().getService(CommonApiService.class);
        // The flag is checked before each request, so clearing it ends the loop only after the
        // current request and any sleep finish. A response that is not successful skips the
        // switch, and the loop requests again at once.
        while (polling.get()) {
            DataResponse<OrderVO> response = apiService.orderStatus(new OrderStatusDto(orderId));
            if (response.success()) {
                switch (response.getData().getPayStatus()) {
                    case PENDING:
                        try {
                            // Waits three seconds between checks while the order is still pending.
                            // An interrupt is only printed, and the loop carries on.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PAID:
                        // Cleared first so the loop ends after this pass even if the feature
                        // request below fails.
                        polling.set(false);
                        // Fetches the user's features after payment and writes them into the
                        // cached login data. If this fetch fails, the user is told that payment
                        // succeeded but the app must be restarted.
                        DataResponse<List<UserFeatureVO>> featuresResponse = apiService.userFeatures(new BaseDto());
                        if (featuresResponse.success()) {
                            LoginVO login = CacheUtils.getLoginData();
                            login.setUserFeatures(featuresResponse.getData());
                            CacheUtils.setLoginData(login);
                            EventBus.getDefault().post(new PayResultEvent().setSucces(true));
                        } else {
                            EventBus.getDefault().post(new PayResultEvent().setSucces(false).setResult("支付成功,获取信息出错,请重启软件"));
                        }
                        break;
                    case REFUNDED:
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSucces(false).setResult("已退款"));
                        break;
                    case CLOSED:
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSucces(false).setResult("交易已关闭"));
                        break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    /**
     * Receives the product list on the main thread. The first product is preselected and checked
     * before the list is shown. dismissProgressDialog runs in both branches.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void productsEvent(List<ProductVO> productVOList) {
        if (productVOList != null && productVOList.size() > 0) {
            productAdapter.setSelectedProduct(productVOList.get(0));
            productAdapter.getSelectedProduct().setChecked(true);
            showProducts(productVOList);
        } else {
            showProductLoadError();
        }
        dismissProgressDialog();
    }

    @Override
    protected void initData() {
        setTitle("订阅会员");
        recyclerView = findViewById(R.id.recycler);
        phoneInput = findViewById(R.id.etPhone);
        alipayButton = findViewById(R.id.btnAlipay);
        wxPayButton = findViewById(R.id.btnWxPay);
        alipayButton.setOnClickListener(this);
        wxPayButton.setOnClickListener(this);
        // Registered before loadProducts so the product list event cannot arrive unheard.
        // initRecyclerView also runs first, because productsEvent uses productAdapter.
        EventBus.getDefault().register(this);
        updateChannelVisibility();
        initWxApi();
        initRecyclerView();
        loadProducts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAlipay: {
                useAlipay = true;
                pay();
                break;
            }
            case R.id.btnWxPay: {
                useAlipay = false;
                pay();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops polling, detaches this activity from PayDao and stops EventBus delivery before the
        // WeChat app is unregistered.
        polling.set(false);
        PayDao.getInstance().setActivity(null);
        EventBus.getDefault().unregister(this);
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("onReq", "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("onResp", "onResp");
    }

    /**
     * On success, polling starts on the order number the event carries. Otherwise the event's
     * message is shown as a toast and no polling starts.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent event) {
        if (event.isSuccesed()) {
            startOrderPolling(event.getOrderNo());
        } else {
            Toast.makeText(activity, event.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posted from the polling thread but delivered on the main thread, where the dialogs can be
     * shown. A null event gets a generic sync-failure message instead of the event's text.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent event) {
        dismissProgressDialog();
        if (event != null) {
            if (event.isSucces()) {
                showResultDialog("温馨提示", "开通VIP成功");
            } else {
                showResultDialog("温馨提示", event.getResult());
            }
        } else {
            showResultDialog("温馨提示", "数据同步失败，请重新登录或者联系客服");
        }
    }
}
