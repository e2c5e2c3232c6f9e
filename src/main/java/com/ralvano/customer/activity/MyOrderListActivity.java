/*
 * Shows the parking bill list as two tabs, unpaid and paid, each backed by its own fragment inside
 * its own frame layout. initDatas adds both fragments in one transaction. Switching tabs changes
 * only selection state, text colour, underline and frame visibility, and choosing the paid tab
 * also calls show on the paid fragment. Leaving by the back arrow or the system back key returns
 * RESULT_OK with the unpaid fragment's paymentSuccess value under the extra "paymentSuccess".
 */
package com.ralvano.customer.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.fragment.OrderListPayFragment;
import com.ralvano.customer.fragment.OrderListUnPayFragment;

/**
 * 停车账单 ~ 我的账单列表
 */
public class MyOrderListActivity extends BaseActivity {

    private TextView tv_buttonUnpay, tv_buttonPay;//未支付/已支付
    private TextView tv_buttonUnpayDivider, tv_buttonPayDivider;//未支付/已支付下划线

    private OrderListUnPayFragment orderListUnPayFragment;
    private OrderListPayFragment orderListPayFragment;

    private FrameLayout layoutFragmentUnPay, layoutFragmentPay;

    @Override
    protected void initViews() {

        //未支付/已支付
        tv_buttonUnpay = (TextView) findViewById(R.id.buttonUnpay);
        tv_buttonPay = (TextView) findViewById(R.id.buttonPay);

        //未支付/已支付 分割线
        tv_buttonUnpayDivider = (TextView) findViewById(R.id.buttonUnpayDivider);
        tv_buttonPayDivider = (TextView) findViewById(R.id.buttonPayDivider);

        //状态修改
        tv_buttonUnpay.setSelected(true);//默认选中未支付

        //未支付/已支付 fragment 布局
        layoutFragmentUnPay = (FrameLayout) findViewById(R.id.layoutFragmentUnPay);
        layoutFragmentPay = (FrameLayout) findViewById(R.id.layoutFragmentPay);

    }

    @Override
    protected void initDatas() {
        tvTitle.setText("停车账单");
        tvDivider.setVisibility(View.GONE);

        //添加 未支付/已支付 Fragment
        orderListUnPayFragment = new OrderListUnPayFragment();
        orderListPayFragment = new OrderListPayFragment();

        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.layoutFragmentUnPay, orderListUnPayFragment);
        transaction.add(R.id.layoutFragmentPay, orderListPayFragment);

        // Both fragments are added together, and the tab handlers only change frame visibility
        // after this, never the fragments themselves.
        transaction.commit();

    }

    @Override
    protected void initListeners() {

        // Sets the same "paymentSuccess" result as onBackPressed, then closes the screen with
        // finish.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("paymentSuccess", orderListUnPayFragment.paymentSuccess);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        //未支付 点击事件
        tv_buttonUnpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching back to unpaid calls nothing on the unpaid fragment; only the views
                // change.
                if (!tv_buttonUnpay.isSelected()) {
                    //状态修改
                    tv_buttonUnpay.setSelected(true);
                    tv_buttonPay.setSelected(false);

                    //字体颜色
                    tv_buttonUnpay.setTextColor(Color.parseColor("#6396f0"));
                    tv_buttonPay.setTextColor(Color.parseColor("#999999"));

                    //分割线
                    tv_buttonUnpayDivider.setVisibility(View.VISIBLE);
                    tv_buttonPayDivider.setVisibility(View.INVISIBLE);


                    //fragment 布局
                    layoutFragmentUnPay.setVisibility(View.VISIBLE);
                    // INVISIBLE hides the frame but keeps its space in the layout, unlike GONE.
                    layoutFragmentPay.setVisibility(View.INVISIBLE);

                }

            }
        });

        //已支付 点击事件
        tv_buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!tv_buttonPay.isSelected()) {
                    //状态修改
                    tv_buttonUnpay.setSelected(false);
                    tv_buttonPay.setSelected(true);

                    //字体颜色
                    tv_buttonUnpay.setTextColor(Color.parseColor("#999999"));
                    tv_buttonPay.setTextColor(Color.parseColor("#6396f0"));

                    //分割线
                    tv_buttonUnpayDivider.setVisibility(View.INVISIBLE);
                    tv_buttonPayDivider.setVisibility(View.VISIBLE);


                    //fragment 布局
                    layoutFragmentUnPay.setVisibility(View.INVISIBLE);
                    layoutFragmentPay.setVisibility(View.VISIBLE);

                    //选中布局后 调用show
                    orderListPayFragment.show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("paymentSuccess", orderListUnPayFragment.paymentSuccess);
        setResult(RESULT_OK, intent);

        // The result is set before super.onBackPressed so it is already in place when the activity
        // finishes.
        super.onBackPressed();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.my_order_list;
    }
}
