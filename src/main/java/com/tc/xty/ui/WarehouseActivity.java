/*
 * Shows a warehouse menu whose tiles open web pages only when the server has granted the matching
 * permission. initData sends a login check through WarehouseManage with the company id, account
 * code and the device's Wi-Fi IPv4 address. The reply reaches mHandler, which copies the
 * permission flags from the JSON into the boolean fields. onClick reads those fields, so until a
 * successful reply arrives every gated tile shows a toast instead of opening CommonWebView. The
 * report tile builds its URL from Constant.getXtDomain, while the other three use
 * WarehouseManage.getWeightHost.
 */
package com.tc.xty.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.WarehouseManage;
import com.xt.xtbaselib.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WarehouseActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout manageReportLL, warehouseOutLL, warehouseLocationChangeLL, warehouseBackProductLL;
    TextView mActionBack;
    /**
     * Each flag starts false and is set only by mHandler from the permission reply, so tiles stay
     * locked when the reply fails or lacks data.
     */
    private boolean warePointReset = false;
    private boolean wareReport = false;
    private boolean wareSalesOut = false;
    private boolean wareBackFactory = false;
    private boolean wareOutMakeUp = false;

    @Override
    protected void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.warehouse_activity);
        manageReportLL = findViewById(R.id.mange_report_ll);
        warehouseOutLL = findViewById(R.id.warehouse_out_ll);
        warehouseLocationChangeLL = findViewById(R.id.warehouse_location_change_ll);
        warehouseBackProductLL = findViewById(R.id.warehouse_back_product_ll);
        mActionBack = (TextView)findViewById(R.id.action_back);
        warehouseLocationChangeLL.setOnClickListener(this);
        manageReportLL.setOnClickListener(this);
        warehouseOutLL.setOnClickListener(this);
        warehouseBackProductLL.setOnClickListener(this);
        mActionBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        WarehouseManage warehouseManage = new WarehouseManage(getContext());

        String compId = Constant.getCurrentUserCompId(getContext());
        String accountCode = Constant.getCurrentUserJid(getContext());
        // The Wi-Fi service is taken from the application context rather than the activity.
        WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on if it is off, before the connection info is read.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = mWifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);

        // The result is delivered asynchronously to mHandler rather than returned here.
        warehouseManage.loginValid(mHandler, compId, accountCode, ip);
    }

    @Override
    public void showPre(View view) {
    }

    @Override
    public void showNext(View view) {
    }

    @Override
    public void onClick(View view) {

        // A new WarehouseManage is built on every click, and the account code and password are
        // read even when the back button is tapped.
        WarehouseManage warehouseManage = new WarehouseManage(this);
        String accountCode = Constant.getCurrentUserJid(getContext());
        String passwd = Constant.getCurrentUserPassword(this);

        switch (view.getId()) {
            case R.id.mange_report_ll:
                // Each case follows the same pattern: the flag from the permission reply decides
                // between a toast and opening CommonWebView, with the page title passed as
                // "appName" and the address as "url".
                if (!wareReport) {
                    Toast.makeText(getContext(), "请联系管理员开通权限！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent1 = new Intent(this, CommonWebView.class);
                    intent1.putExtra("appName", "管理报表");
                    intent1.putExtra("url", Constant.getXtDomain(this)+"/pages/other/maolian/public/report.html");
                    startActivity(intent1);
                }
                break;
            case R.id.warehouse_out_ll:
                if (!wareSalesOut) {
                    Toast.makeText(getContext(), "请联系管理员开通权限！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent2 = new Intent(this, CommonWebView.class);
                    intent2.putExtra("appName", "销售出库");
                    // The account code and password go in the u and p query parameters of the page
                    // URL.
                    intent2.putExtra("url", warehouseManage.getWeightHost()+"/jlwb/warehouse/web/wh12WareOut.html?u="+accountCode+"&p="+passwd);
                    startActivity(intent2);
                }
                break;
            case R.id.warehouse_location_change_ll:
                if (!warePointReset) {
                    Toast.makeText(getContext(), "请联系管理员开通权限！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent3 = new Intent(this, CommonWebView.class);
                    intent3.putExtra("appName", "库位调整");
                    intent3.putExtra("url", warehouseManage.getWeightHost()+"/jlwb/warehouse/web/wh13WareExchange.html?u="+accountCode+"&p="+passwd);
                    startActivity(intent3);
                }

                break;
            case R.id.warehouse_back_product_ll:
                if (!wareBackFactory) {
                    Toast.makeText(getContext(), "请联系管理员开通权限！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent4 = new Intent(this, CommonWebView.class);
                    intent4.putExtra("appName", "生产退库");
                    intent4.putExtra("url", warehouseManage.getWeightHost()+"/jlwb/warehouse/web/wh18WareBackToFactory.html?u="+accountCode+"&p="+passwd);
                    startActivity(intent4);
                }

                break;
            case R.id.action_back:
                finish();
                break;
        }
    }

    /**
     * Only message code 200 is handled; any other code is ignored and leaves the flags unchanged.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 200:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // When "success" is false, nothing is changed.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject values = jsonObject.getJSONObject("values");
                            // If "values" has no "result", the method returns early and every flag
                            // keeps its previous value.
                            if (!values.has("result")) {
                                System.out.println("ddd");
                                return;
                            }

                            JSONObject result = values.getJSONObject("result");
                            JSONObject data = result.getJSONObject("data");

                            // Each key is read in order with getBoolean, so a missing or
                            // non-boolean key throws JSONException. Flags assigned before the
                            // failing key keep their new values, and the later ones keep their old
                            // values.
                            warePointReset = data.getBoolean("warePointReset");
                            wareReport = data.getBoolean("wareReport");
                            wareSalesOut = data.getBoolean("wareSalesOut");
                            wareBackFactory = data.getBoolean("wareBackFactory");
                            wareOutMakeUp = data.getBoolean("wareOutMakeUp");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * int转IP
     */
    private String intToIp(int ip)
    {
        StringBuilder sb=new StringBuilder();
        sb
                .append((ip&0xFF)).append(".")
                .append(((ip>>8)&0xFF)).append(".")
                .append(((ip>>16)&0xFF)).append(".")
                .append((ip>>24)&0xFF);
        return sb.toString();
    }
}
