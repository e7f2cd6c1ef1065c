/*
 * Reads the warehouse system's base address from configuration and checks a user's warehouse
 * rights through the ERP delegate endpoint. loginValid builds a method-call envelope, posts it
 * asynchronously and passes the raw reply text to the caller's Handler, which handles it on its
 * own thread.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 仓库：校验用户的仓库权限，给出仓库（称重）系统页面的地址
 */
public class WarehouseManage {

    private static final String TAG = WarehouseManage.class.getSimpleName();
    private Context context;

    public WarehouseManage(Context context) {
        this.context = context;
    }

    /**
     * 仓库系统地址，页面路径接在其后
     */
    public String getWeightHost() {
        return ServiceConfiguration.getConfguration(context, "WEIGHT_HOST");
    }

    /**
     * 经 ROP 代理校验用户，应答原文以 what 200 交给 handler，权限在 values.result.data 中
     */
    public void loginValid(final Handler handler, String compId, String accountCode, String ip) {
        try {
            JSONObject params = new JSONObject();
            params.put("compId", compId);
            params.put("accountCode", accountCode);
            params.put("ip", ip);
            // In the envelope, methodKey chooses the delegated method, valKey names the field the
            // result appears under, and params carries compId, accountCode and ip.
            JSONObject method = new JSONObject();
            method.put("methodKey", "vrop.wh.001");
            method.put("valKey", "result");
            method.put("params", params);
            JSONObject request = new JSONObject();
            request.put("method", method);
            String url = ServiceConfiguration.getConfguration(context, Constant.VROP_ERP_DELEGATE_URL);
            OkHttpUtil.post(url, request.toString(), new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    msg.what = 200;
                    // The body is passed on as text whatever the HTTP status; parsing is left to
                    // the handler.
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Only logged; no message reaches the handler.
                    L.e("仓库权限校验失败！", e);
                }
            });
        } catch (Exception e) {
            // Catches JSONException from building the request.
            L.e(TAG, e);
        }
    }
}
