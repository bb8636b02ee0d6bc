/*
 * Shows the orders passed in as "orderList", lets the user choose cash, points, or cash plus
 * points, and opens ChoosePayWayActivity with the amounts. init must total the orders before
 * building the footer, because the footer shows totalAmount. The footer's radio group and points
 * field drive the displayed remaining cash. onClick reads the checked option and that displayed
 * text to fill the pay Intent.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.ConfirmOrderAdapter;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.MyRadioGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mListView;
    private ConfirmOrderAdapter mOrderAdapter;
    private ArrayList<ShoppingCartBean> orderList = new ArrayList<ShoppingCartBean>();
    /**
     * Sum of product prices from statisticalOrder; it stays 0 when no order list was passed.
     */
    private double totalAmount;
    private Button btnConfirm;
    private View mFooterView;
    private MyRadioGroup mRadioGroup;
    private TextView mEditIntegral;
    private View mRbExtendView;
    private TextView mTvRequiredMoney;
    /**
     * Cleared as soon as any product's isPoint is not "1".
     */
    private boolean isSupportIntegral = true;//是否支持积分支付,这里假定是都支持的,取决于订单里面的积分支付字段

    @Override
    public int inflateContentView() {
        return R.layout.activity_confrim_order;
    }

    @Override
    public void findViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.lv_contains);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void init() {
        setTitleText("确认订单");
        // Can be null if the caller left out the extra; statisticalOrder allows for that, but the
        // adapter receives the same reference.
        orderList = (ArrayList<ShoppingCartBean>) getIntent().getSerializableExtra("orderList");
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        statisticalOrder();
        addFootview();
        mOrderAdapter = new ConfirmOrderAdapter(this, orderList);
        mListView.setAdapter(mOrderAdapter);

    }

    /**
     * 订单的统计操作
     */
    private void statisticalOrder() {
        if (orderList != null) {
            for (ShoppingCartBean order : orderList) {
                // Adds each product price once, with no quantity factor.
                totalAmount += order.product.price;
                if (!order.product.isPoint.equals("1")) {//有一个不能积分支付,该列表所有订单均不能积分支付
                    isSupportIntegral = false;
                }
            }
        }
    }

    private void addFootview() {
        mFooterView = View.inflate(this, R.layout.compent_pay_seletor_layout, null);
        mRadioGroup = (MyRadioGroup) mFooterView.findViewById(R.id.ataawGroup);


        mRbExtendView = mFooterView.findViewById(R.id.rl_money_and_jifen);

        mEditIntegral = (EditText) mFooterView.findViewById(R.id.edit_jifen);
        mTvRequiredMoney = (TextView) mFooterView.findViewById(R.id.tv_price_pay);

        // Starts as the full total, the cash due when no points are entered.
        mTvRequiredMoney.setText("¥" + Tools.getFloatDotStr(totalAmount));
        mListView.getRefreshableView().addFooterView(mFooterView, null, true);

    }

    @Override
    public void addListeners() {
        btnConfirm.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Only the cash-plus-points option shows the points input and remaining-cash row.
                if (checkedId == R.id.cb_xianjin_jifen) {
                    mRbExtendView.setVisibility(View.VISIBLE);
                } else {
                    mRbExtendView.setVisibility(View.GONE);


                }

            }
        });
        mEditIntegral.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the cash due on every edit of the points field.
                updateRequiredMoney();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Intent intent = null;

                // pay_type is 1 for cash, 2 for points and 3 for cash plus points, and pay_amount
                // is always the full total. Every check that fails shows a toast and leaves intent
                // null, so nothing starts.
                switch (mRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.cb_xianjin:
                        intent = new Intent(ConfirmOrderActivity.this, ChoosePayWayActivity.class);
                        intent.putExtra("pay_amount", totalAmount);
                        intent.putExtra("pay_type", 1);
                        intent.putExtra("pay_cash_amount", totalAmount);
                        break;
                    case R.id.cb_jifen:
                        try {
                            if (isSupportIntegral) {
                                // Points are paid 1:1 against the total, so a total of 120 needs
                                // at least 120 points. A user point string that cannot be parsed
                                // throws, the empty catch swallows it, and nothing happens.
                                if (Double.valueOf(UserInfoUtil.getInstance(this).getCurrentUser().point) < (totalAmount/1)) {
                                    showToast("用户积分不足");
                                    return;
                                }
                                intent = new Intent(ConfirmOrderActivity.this, ChoosePayWayActivity.class);
                                intent.putExtra("pay_type", 2);
                                intent.putExtra("pay_amount", totalAmount);
                                intent.putExtra("pay_integral_amount", totalAmount/1);//这里积分与金额之比是1:1
                            } else {
                                showToast("此订单不支持积分支付");
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.cb_xianjin_jifen:
                        if (isSupportIntegral) {
                            try {
                                String temp = mEditIntegral.getText().toString().trim();
                                // An empty points field counts as 0 points used.
                                if (Double.valueOf(UserInfoUtil.getInstance(this).getCurrentUser().point) < (TextUtils.isEmpty(temp)?0:Double.valueOf(temp))) {
                                    showToast("用户积分不足");
                                    return;
                                }
                                intent = new Intent(ConfirmOrderActivity.this, ChoosePayWayActivity.class);
                                intent.putExtra("pay_type", 3);
                                intent.putExtra("pay_amount", totalAmount);
                                intent.putExtra("pay_integral_amount", TextUtils.isEmpty(temp)?0:Double.valueOf(temp));
                                // Cash due is read back from the label by dropping its first
                                // character (the ¥ prefix), so it relies on updateRequiredMoney
                                // having formatted the label.
                                intent.putExtra("pay_cash_amount", Double.valueOf(mTvRequiredMoney.getText().toString().trim().substring(1)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast("此订单不支持积分支付");
                        }
                        break;

                    default:
                        break;
                }

                if (intent != null) {
                    // The order list is attached to every payment type.
                    intent.putExtra("order_list", orderList);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 根据用户输入的积分值变化实际应支付的金额
     */
    private void updateRequiredMoney() {
        try {
            String et = mEditIntegral.getText().toString().trim();
            double integral = 0;
    		if (!TextUtils.isEmpty(et)) {
    			integral = (Double.valueOf(et)/1);//用户输入的积分实际需要支付的金额值,积分:金额是1:1
    		}
    		double temp = totalAmount - integral;
    		if (temp> 0) {
    			mTvRequiredMoney.setText("¥" + Tools.getFloatDotStr(temp));
    		} else if(temp == 0){
                mTvRequiredMoney.setText("¥0");
            } else {
    			// When points exceed the total, the last typed character is removed. That edit
    			// fires afterTextChanged again and recomputes. For example, with a total of 100,
    			// typing 120 is cut back to 12, giving ¥88.
    			mEditIntegral.getEditableText().delete(et.length()-1, et.length());
    			showToast("积分已大于订单总金额");
    		}
		} catch (Exception e) {
			// Non-numeric input is only logged, leaving the previous amount shown.
			e.printStackTrace();
		}

    }
}
