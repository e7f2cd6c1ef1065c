/*
 * Scans a QR code on launch and opens CompanyInfoActivity when the decoded code has three
 * '#'-separated parts. initView starts CaptureActivity with request 100. onActivityResult
 * Base64-decodes its codedContent, splits it, and passes the parts as compId, singleNo and fireNo
 * with request 200. A cancelled scan, a badly formed code or a 200 result from the info screen
 * finishes this activity.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.tc.xty.qrcode.android.CaptureActivity;
import com.xt.xtbaselib.base.BaseActivity;

import org.apache.commons.codec.binary.Base64;

public class CompanyActivity extends BaseActivity {

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    public void showPre(View v) {
    }

    @Override
    public void showNext(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String scanResult = data.getStringExtra("codedContent");
            String base64ScanResult = new String(
                    Base64.encodeBase64("d53f50ac5f9c4f5dbbc56dda3a3248a6#0131#456".getBytes()));

            String code = new String(Base64.decodeBase64(scanResult.getBytes()));
            // For example, decoded text "a#b#c" gives three parts, while "a#b" gives two and shows
            // the error toast.
            String[] split = code.split("#");

            if (split.length == 3) {
                Intent intent = new Intent(this, CompanyInfoActivity.class);
                intent.putExtra("compId", split[0]);
                intent.putExtra("singleNo", split[1]);
                intent.putExtra("fireNo", split[2]);
                startActivityForResult(intent, 200);
            } else {
                Toast.makeText(this, "扫瞄的二维码格式不对！", Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (requestCode == 100) {
            finish();
        }
        // Checked apart from the request-100 branches, so result code 200 from the info screen
        // also closes this activity.
        if (requestCode == 200 && resultCode == 200) {
            finish();
        }
    }
}
