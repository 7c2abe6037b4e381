/*
 * Shows an order's id and total, both taken from the launching intent's extras. When the pay
 * button is clicked it pays through PayStub.pay. On success the same extras go on to
 * PaySuccessActivity and this screen closes. On failure the pay layout is hidden and a
 * PayFailedFragment replaces the window content. The title bar's back button just finishes.
 */
package cn.lanvevia.yxtea.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.fragment.PayFailedFragment;

import paystub.PayStub;

/**
 * 选择支付方式界面：支付订单，成功进入支付成功页，失败显示支付失败页
 */
public class BuyClassRoomOrderPayActivity extends FragmentActivity implements View.OnClickListener {

    private String ordersId;
    private String totalPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyroom_pay);

        // getExtras() is used without a null check, so the launcher must supply a bundle.
        // orders_id and total_pay are kept as strings and passed to PayStub unchanged.
        Bundle bundle = getIntent().getExtras();
        ordersId = bundle.getString("orders_id");
        totalPay = bundle.getString("total_pay");

        ((TextView) findViewById(R.id.action_title)).setText("支付订单");
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_orders_id)).setText(ordersId);
        ((TextView) findViewById(R.id.tv_total_pay)).setText(totalPay + "元");
        findViewById(R.id.bt_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click that NetWorkHelper.breakViewClick rejects is dropped before any branch runs.
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.bt_pay:
                if (PayStub.pay(ordersId, totalPay)) {
                    Intent intent = new Intent(this, PaySuccessActivity.class);
                    // Forwarding the whole original bundle lets the success page read the same
                    // order keys this screen was given.
                    intent.putExtras(getIntent().getExtras());
                    startActivity(intent);
                    // Finishing after starting the success page keeps this screen out of the back
                    // stack, so back from the success page does not return to paying.
                    finish();
                } else {
                    findViewById(R.id.ll_pay).setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new PayFailedFragment()).commit();
                }
                break;
            default:
                break;
        }
    }
}
