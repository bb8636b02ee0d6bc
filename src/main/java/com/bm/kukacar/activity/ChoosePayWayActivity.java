/*
 * Lets the user pay for a cart order or a wash-car booking by cash (Alipay, WeiXinPay or account
 * balance), by integral points, or by a mix of both, based on intent extras. init reads and
 * validates those extras, generates one pay number, and shows or hides the cash-method group and
 * the integral row. The confirm button sends each choice to a payByX method. Balance and integral
 * payments first ask for a payment password in a dialog and then post to the server. Every
 * successful route ends in updateUserInfo, which refreshes the stored user and opens
 * PayResultActivity with flag 1; failures open it with flag 2.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.Alipay;
import com.alipay.sdk.pay.OrderInfo;
import com.alipay.sdk.pay.PayResult;
import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.utils.constant.Constant;
import com.bm.kukacar.views.PasswordConfirmDialog;
import com.bm.kukacar.wxapi.WeiXinPay;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChoosePayWayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * What codes the handler switches on; mHandler is handed to Alipay in payByAlipay, so Alipay
     * results come back through it.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private TextView tvPrice, tvSum, tvTypeName, tvTypeInfo;
    private RelativeLayout rlJiFen, rlWashCarInfo;
    private Button btnConfirm;
    private ImageView ivTel;
    private RadioGroup group;

    /**
     * Replaced in init by the ORDER_LIST extra, so it can become null when that extra is missing;
     * getIds allows for that.
     */
    private ArrayList<ShoppingCartBean> orderList = new ArrayList<>();
    /**
     * One of PAY_BY_CASH, PAY_BY_INTEGRAL or PAY_BY_CASH_AND_INTEGRAL; init throws for anything
     * else.
     */
    private int payType;
    /**
     * Generated once in init, so every payment attempt made from this screen and the final result
     * screen share the same number.
     */
    private String payNo;
    private boolean isWashCar;
    /**
     * Set true when an Alipay payment starts and set false again when the Alipay result is not a
     * success.
     */
    private boolean isRecharging;

    /**
     * Intent extra keys and pay-type values callers use to start this screen; the PAY_BY_* values
     * are also mapped to the payType labels sent to the server.
     */
    public static final String ORDER_LIST = "order_list";
    public static final String PAY_TYPE = "pay_type";
    public static final int PAY_BY_CASH = 1;
    public static final int PAY_BY_INTEGRAL = 2;
    public static final int PAY_BY_CASH_AND_INTEGRAL = 3;
    public static final String PAY_AMOUNT = "pay_amount";
    public static final String PAY_INTEGRAL_AMOUNT = "pay_integral_amount";
    public static final String PAY_CASH_AMOUNT = "pay_cash_amount";
    public static final String IS_WASH_CAR_SERVICE = "is_wash_car_service";
    public static final String WASH_CAR_STORE_ID = "wash_car_store_id";

    private RadioButton btnZfb, btnWx, btnYe;

    /**
     * Created with the no-argument constructor while the activity is built, so it handles messages
     * on that thread's looper and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw result string that Alipay placed in msg.obj.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支持的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showToast("支付成功");
                        // A success toast is shown at once, but the result screen opens only after
                        // updateUserInfo gets fresh user data back.
                        updateUserInfo();
                    } else {
                        isRecharging = false;
                        // Pending and failed results both open the result screen with flag 2; only
                        // the toast text differs between them.
                        Intent intent = new Intent(ChoosePayWayActivity.this, PayResultActivity.class);
                        intent.putExtra("pay_falg", 2);
                        startActivity(intent);
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToast("支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            showToast("支付失败");
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows whatever result object came with the check message as text.
                    Toast.makeText(ChoosePayWayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    public int inflateContentView() {
        return R.layout.activity_choose_pay_way;
    }

    @Override
    public void findViews() {
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvSum = (TextView) findViewById(R.id.tv_sum);
        tvTypeName = (TextView) findViewById(R.id.tv_type_name);
        tvTypeInfo = (TextView) findViewById(R.id.tv_type_info);

        rlJiFen = (RelativeLayout) findViewById(R.id.rl_jifen);
        group = (RadioGroup) findViewById(R.id.ataawGroup);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        rlWashCarInfo = (RelativeLayout) findViewById(R.id.rl_info);
        ivTel = (ImageView) findViewById(R.id.iv_tel);
        btnZfb = (RadioButton) findViewById(R.id.cb_zhifubao);
        btnWx = (RadioButton) findViewById(R.id.cb_wx);
        btnYe = (RadioButton) findViewById(R.id.cb_yue);
    }

    @Override
    public void init() {
        setTitleText("选择支付方式");

        // Unchecked cast of the serializable extra; it gives null when the caller passed no list.
        orderList = (ArrayList) getIntent().getSerializableExtra(ORDER_LIST);

        payNo = Tools.getPayNo();

        payType = getIntent().getIntExtra(PAY_TYPE, 0);

        // A missing PAY_TYPE extra defaults to 0, so this throws and the activity fails to start
        // unless the caller sets a valid type.
        if (payType < PAY_BY_CASH || payType > PAY_BY_CASH_AND_INTEGRAL) {
            throw new RuntimeException("支付类型错误");
        }
        isWashCar = getIntent().getBooleanExtra(IS_WASH_CAR_SERVICE, false);

        // tvPrice always shows the total PAY_AMOUNT, while tvSum below shows only what is charged
        // for the chosen pay type.
        tvPrice.setText("¥" + Tools.getFloatDotStr(getIntent().getDoubleExtra(PAY_AMOUNT, 0)));

        // The cash-method radio group is hidden only for integral-only payment, and the integral
        // row is hidden only for cash-only payment; the mixed type shows both.
        switch (payType) {
            case PAY_BY_CASH:
                rlJiFen.setVisibility(View.GONE);
                group.setVisibility(View.VISIBLE);
                tvSum.setText("¥" + Tools.getFloatDotStr(getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0)));
                break;
            case PAY_BY_INTEGRAL:
                group.setVisibility(View.GONE);
                rlJiFen.setVisibility(View.VISIBLE);
                tvSum.setText(Tools.getFloatDotStr(getIntent().getDoubleExtra(PAY_INTEGRAL_AMOUNT, 0)) + "积分");
                tvTypeInfo.setText(Tools.getFloatDotStr(getIntent().getDoubleExtra(PAY_INTEGRAL_AMOUNT, 0)) + "积分");
                break;
            case PAY_BY_CASH_AND_INTEGRAL:
                rlJiFen.setVisibility(View.VISIBLE);
                group.setVisibility(View.VISIBLE);
                tvSum.setText(Tools.getFloatDotStr(getIntent().getDoubleExtra(PAY_INTEGRAL_AMOUNT, 0)) + "积分 + ¥" + Tools.getFloatDotStr(getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0)));
                tvTypeInfo.setText(Tools.getFloatDotStr(getIntent().getDoubleExtra(PAY_INTEGRAL_AMOUNT, 0)) + "积分");
                break;
        }
    }

    @Override
    public void addListeners() {
        btnConfirm.setOnClickListener(this);
        ivTel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // A wash-car booking ignores payType here and always goes down the cash path
                // without integral.
                if (getIntent().getBooleanExtra(IS_WASH_CAR_SERVICE, false)) {
                    dispatchCashPayType(false);
                } else {
                    if (payType == PAY_BY_CASH) {
                        dispatchCashPayType(false);
                    } else if (payType == PAY_BY_INTEGRAL) {
                        payByIntegral();
                    } else if (payType == PAY_BY_CASH_AND_INTEGRAL) {
                        dispatchCashPayType(true);
                    }
                }
                break;
        }
    }

    /**
     * Joins the cart item ids with commas, for example ids 5 and 7 give "5,7"; a null or empty
     * list gives null rather than an empty string.
     */
    private String getIds() {
        StringBuilder result = new StringBuilder();
        if (orderList != null) {
            for (ShoppingCartBean bean : orderList) {
                result.append(bean.cartItem.id).append(",");
            }
        }
        String ids;
        if (result.length() == 0) {
            ids = null;
        } else {
            // Drops the trailing comma added after the last id.
            ids = result.substring(0, result.length() - 1);
        }
        return ids;
    }

    private void dispatchCashPayType(boolean hasIntegral) {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the default
        // toast.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.cb_zhifubao:
                payByAlipay(hasIntegral);
                break;
            case R.id.cb_wx:
                payByWeiXin(hasIntegral);
                break;
            case R.id.cb_yue:
                payByAmount(hasIntegral);
                break;
            default:
                showToast("请选择支付方式");
                break;
        }
    }

    private void payByAlipay(boolean hasIntegral) {
        // Alipay is given mHandler, so the result of this payment arrives later as an SDK_PAY_FLAG
        // message.
        Alipay payTool = new Alipay(this, mHandler);
        String notifyUrl = "http://203.0.113.10/kuka//api/alibaba/callBack";
        isRecharging = true;
        OrderInfo order;
        // Wash-car orders carry the store id and a random value, while other orders carry the cart
        // ids and whether integral is part of the payment.
        if (isWashCar) {
            order = OrderInfo.getWashCarOrderInfo(payNo, "洗车预约支付", "洗车预约支付"
                    , getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0) + "", UserInfoUtil.getInstance(this).getCurrentUser().id
                    , getIntent().getStringExtra(WASH_CAR_STORE_ID), notifyUrl, Tools.getRandomValue());
        } else {
            // hasIntegral is true only for the mixed pay type; then the integral amount goes in as
            // a string, and otherwise "0" is sent with the flag false.
            if (hasIntegral) {
                order = OrderInfo.getOtherServiceOrderInfo(payNo, "商品购买支付", "商品购买支付"
                        , getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0) + "",
                        notifyUrl, UserInfoUtil.getInstance(this).getCurrentUser().id, getIds()
                        , true, getIntent().getDoubleExtra(PAY_INTEGRAL_AMOUNT, 0) + "");
            } else {
                order = OrderInfo.getOtherServiceOrderInfo(payNo, "商品购买支付", "商品购买支付"
                        , getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0) + "",
                        notifyUrl, UserInfoUtil.getInstance(this).getCurrentUser().id, getIds()
                        , false, "0");
            }
        }
        // Starts the Alipay payment; nothing after this runs on the result, which is handled in
        // mHandler.
        payTool.pay(order);
    }

    private void payByWeiXin(boolean hasIntegral) {
        // Builds the same kinds of order as payByAlipay, but no handler is passed, so no WeiXinPay
        // result comes back through mHandler.
        WeiXinPay payTool = new WeiXinPay(this);
        String notifyUrl = "";
        OrderInfo order;
        if (isWashCar) {
            order = OrderInfo.getWashCarOrderInfo(payNo, "洗车预约支付", "洗车预约支付"
                    , getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0) + "", UserInfoUtil.getInstance(this).getCurrentUser().id
                    , getIntent().getStringExtra(WASH_CAR_STORE_ID), notifyUrl, Tools.getRandomValue());
        } else {
            if (hasIntegral) {
                order = OrderInfo.getOtherServiceOrderInfo(payNo, "商品购买支付", "商品购买支付"
                        , getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0) + "",
                        notifyUrl, UserInfoUtil.getInstance(this).getCurrentUser().id, getIds()
                        , true, getIntent().getDoubleExtra(PAY_INTEGRAL_AMOUNT, 0) + "");
            } else {
                order = OrderInfo.getOtherServiceOrderInfo(payNo, "商品购买支付", "商品购买支付"
                        , getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0) + "",
                        notifyUrl, UserInfoUtil.getInstance(this).getCurrentUser().id, getIds()
                        , false, "0");
            }
        }
        payTool.pay(order);
        Constant.type = 0;
    }

    private void payByAmount(final boolean hasIntegral) {
        // Only a user whose isPassword is "1" gets the password dialog; anyone else is sent to set
        // a payment password, and nothing is paid until they press confirm again.
        String isPassword = UserInfoUtil.getInstance(this).getCurrentUser().isPassword;
        if (isPassword != null && isPassword.equals("1")) {
            PasswordConfirmDialog.getInstance().createCustomDialog(ChoosePayWayActivity.this,
                    "请输入密码", "", "取消", "确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reads the entered password from the edit_password field looked up
                            // under the view passed to this listener, trimmed of surrounding
                            // spaces.
                            EditText edit = ((EditText) v.findViewById(R.id.edit_password));
                            String psd = edit.getText().toString().trim();
                            // A wash-car payment ignores hasIntegral and uses the store endpoint
                            // in payWashCar.
                            if (isWashCar) {
                                payWashCar(psd);
                            } else {
                                if (hasIntegral) {
                                    // Mixed payment sends both flags as true along with the
                                    // integral and cash amounts.
                                    payByAmountOrIntegral(true, true, getIntent().getDoubleExtra(PAY_INTEGRAL_AMOUNT, 0), getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0), PAY_BY_CASH_AND_INTEGRAL, psd);
                                } else {
                                    payByAmountOrIntegral(false, true, 0, getIntent().getDoubleExtra(PAY_CASH_AMOUNT, 0), PAY_BY_CASH, psd);
                                }

                            }
                        }
                    });
        } else {
            startActivity(new Intent(ChoosePayWayActivity.this, SettingPayPassWordActivity.class));
        }
    }

    private void payByIntegral() {
        String isPassword = UserInfoUtil.getInstance(this).getCurrentUser().isPassword;
        if (isPassword != null && isPassword.equals("1")) {
            PasswordConfirmDialog.getInstance().createCustomDialog(ChoosePayWayActivity.this,
                    "请输入密码", "", "取消", "确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            EditText edit = ((EditText) v.findViewById(R.id.edit_password));
                            String psd = edit.getText().toString().trim();
                            // Integral-only payment sends isBalance false with a balance of 0.
                            payByAmountOrIntegral(true, false, getIntent().getDoubleExtra(PAY_INTEGRAL_AMOUNT, 0), 0, PAY_BY_INTEGRAL, psd);
                        }
                    });
        } else {
            startActivity(new Intent(ChoosePayWayActivity.this, SettingPayPassWordActivity.class));
        }
    }

    /**
     * Posts a wash-car balance payment with the token, store id, password and the shared payNo,
     * then goes to updateUserInfo on success.
     */
    private <T> void payWashCar(String passWord) {
        HashMap<String, String> params = new HashMap<>();
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("storeId", getIntent().getStringExtra(WASH_CAR_STORE_ID));
        params.put("password", passWord);
        params.put("payNo", payNo);

        // Turns the numeric pay type into the label the server receives, for example 3 becomes
        // "余额+积分".
        if (payType == 1) {
            params.put("payType", "余额支付");
        } else if (payType == 2) {
            params.put("payType", "积分支付");
        } else if (payType == 3) {
            params.put("payType", "余额+积分");
        }
        // The progress dialog is closed in both the success and failure callbacks.
        mDialogHelper.startProgressDialog();

        ApiClient.getCustomApiClient(null).customPostMethod("/api/store/wash", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> baseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        // A null body does nothing. When flag is true and data is present, any new
                        // token is stored before updateUserInfo; when flag is true but data is
                        // null, nothing happens. When flag is false, the failure result screen
                        // opens.
                        if (baseData != null) {
                            if (baseData.flag) {
                                if (baseData.data != null) {
                                    if (!TextUtils.isEmpty(baseData.data.Token)) {
                                        UserInfoUtil.getInstance(ChoosePayWayActivity.this).setToken(baseData.data.Token);
                                    }
                                    updateUserInfo();
                                }

                            } else {
                                Intent intent = new Intent(ChoosePayWayActivity.this, PayResultActivity.class);
                                intent.putExtra("pay_falg", 2);
                                startActivity(intent);

                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                        showToast("支付失败");
                    }
                });

    }

    /**
     * The payType parameter hides the field of the same name. Flags are sent as "1" or "0", and
     * amounts go through String.valueOf, so 0 becomes "0.0" and 20.5 becomes "20.5".
     */
    private <T> void payByAmountOrIntegral(final boolean isPoint, boolean isBalance
            , final double point, final double balance, final int payType, String passWord) {
        HashMap<String, String> params = new HashMap<>();
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        // getIds can return null here, and that null is stored as the map value for
        // tempCartItemIds.
        params.put("tempCartItemIds", getIds());
        params.put("point", String.valueOf(point));
        params.put("balance", String.valueOf(balance));
        params.put("isPoint", isPoint ? "1" : "0");
        params.put("isBalance", isBalance ? "1" : "0");
        params.put("password", passWord);
        params.put("payNo", payNo);
        // Same label mapping as in payWashCar, but driven by the parameter rather than the field.
        if (payType == 1) {
            params.put("payType", "余额支付");
        } else if (payType == 2) {
            params.put("payType", "积分支付");
        } else if (payType == 3) {
            params.put("payType", "余额+积分");
        }
        mDialogHelper.startProgressDialog();

        ApiClient.getCustomApiClient(null).customPostMethod("/api/order/pay", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> baseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        // Same result handling as payWashCar: a stored token and updateUserInfo on
                        // success, and flag 2 on the result screen when flag is false.
                        if (baseData != null) {
                            if (baseData.flag) {
                                if (baseData.data != null) {
                                    if (!TextUtils.isEmpty(baseData.data.Token)) {
                                        UserInfoUtil.getInstance(ChoosePayWayActivity.this).setToken(baseData.data.Token);
                                    }
                                    updateUserInfo();
                                }

                            } else {
                                Intent intent = new Intent(ChoosePayWayActivity.this, PayResultActivity.class);
                                intent.putExtra("pay_falg", 2);
                                startActivity(intent);

                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                        showToast("支付失败");
                    }
                });

    }

    /**
     * The last step of every successful payment. It fetches the current user with the latest
     * token, stores the returned user, and opens the result screen with flag 1 and payNo.
     */
    private <T> void updateUserInfo() {
        mDialogHelper.startProgressDialog();
        // Replaces the progress text so the wait reads as a data sync rather than a payment.
        mDialogHelper.setDialogMessage("数据同步中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        ApiClient.getCustomApiClient(null).customPostMethod("/api/user/update", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> baseData, Response response) {
                        mDialogHelper.stopProgressDialog();

                        if (baseData != null) {

                            // The token is saved before flag is checked, so a token returned with
                            // a failed response is still kept for later calls.
                            if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
                                UserInfoUtil.getInstance(ChoosePayWayActivity.this).setToken(baseData.data.Token);
                            }

                            // The success screen needs flag true, non-null data and a non-null
                            // user; any of them missing shows the server message instead.
                            if (baseData.flag && baseData.data != null && baseData.data.user != null) {
                                UserInfoUtil.getInstance(ChoosePayWayActivity.this).setCurrentUser(baseData.data.user);
                                Intent intent = new Intent(ChoosePayWayActivity.this, PayResultActivity.class);
                                intent.putExtra("pay_falg", 1);
                                intent.putExtra("pay_no", payNo);
                                startActivity(intent);

                            } else {
                                showError(baseData.message);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure only closes the dialog, leaving the user on this
                        // screen even though the payment itself may have gone through.
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }

}
