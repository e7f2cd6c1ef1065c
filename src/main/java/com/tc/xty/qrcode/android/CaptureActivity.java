package com.tc.xty.qrcode.android;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jl.jlgtpt.R;
import com.tc.xty.qrcode.camera.CameraManager;
import com.xt.xtbaselib.base.BaseActivity;

/**
 * 扫描二维码：相机的预览帧交给 zxing 解码，解出后以 "codedContent"（及调用方给的 "function"）返回 RESULT_OK；返回键取消
 */
public class CaptureActivity extends BaseActivity implements CameraManager.PreviewCallback {

	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;

	private final CameraManager cameraManager = new CameraManager();

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == DECODE_SUCCEEDED) {
				Intent data = new Intent();
				data.putExtra("codedContent", (String) msg.obj);
				data.putExtra("function", getIntent().getStringExtra("function"));
				setResult(RESULT_OK, data);
				finish();
			} else if (msg.what == DECODE_FAILED) {
				// 这一帧里没有二维码，取下一帧
				cameraManager.requestPreviewFrame(CaptureActivity.this);
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void initData() {
		cameraManager.requestPreviewFrame(this);
	}

	/**
	 * 在相机线程中解码
	 */
	@Override
	public void onPreviewFrame(byte[] data, int width, int height) {
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
			handler.obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
		} catch (ReaderException e) {
			handler.sendEmptyMessageDelayed(DECODE_FAILED, 500);
		}
	}

	@Override
	public void showPre(View view) {
	}

	@Override
	public void showNext(View view) {
	}
}
