/*
 * Shows a user's profile from the extras of the launching intent and lets the user change the
 * nickname, company name, password, avatar and a registered face photo. The nickname is posted
 * from a worker thread that returns to the UI with runOnUiThread. The company update and the face
 * calls report through the shared handler: codes 200 and 201 finish the company update, 300 chains
 * face deletion into registration, and 400 reports the registration reply. Avatar changes start
 * from a camera or gallery pick, pass through a crop screen or the camera thumbnail, and end in
 * photoSaved, which closes the progress dialog held in the dialog field.
 */
package com.tc.xty.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.BitmapCache;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.FileUtils;
import com.tc.xty.utils.HttpTools;
import com.tc.xty.utils.LoadUserAvatar;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.FileUtil;
import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料界面
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on them, so the
	 * four values must stay distinct.
	 */
	private static final int REQUESTCODE_PICK = 1;

	// 定义一个请求的请求码, 以便在其他位置使用
	private static final int REQUESTCODE_CUTTING = 2;

	// 调用系统相机
	private static final int PHOTO_REQUEST_TAKEPHOTO = 3;
	/**
	 * Path appended to the LIFE_DOMAIN configuration value in updateCompName.
	 */
	private static final String COMPNAME_URL = "/public/AppUserLogin/updateCompName.do";

	private static final int TAKE_PICTURE = 4;
	private ImageView headAvatar;
	private ImageView headPhotoUpdate;

	private TextView tvUsername;
	private TextView tvNickName;
	private RelativeLayout rlNickName;
	private RelativeLayout rlUserPassword;

	private RelativeLayout rlCompName;
	private RelativeLayout rlFace;

	private TextView tvCompName;
	private TextView tvOrgName;
	private TextView tvPostName;
	private TextView tvXtongNumber;
    private ImageView iconRightArrow;

	/**
	 * Shared progress dialog: each nickname or photo update replaces it, and the completion code
	 * on the UI thread dismisses whichever one is current.
	 */
	private ProgressDialog dialog;
    private LoadUserAvatar avatarLoader;
    /**
     * Endpoint for both the Delete and the Register JSON-RPC calls made through HttpTools.face.
     */
    private String httpUrl="http://apis.baidu.com/idl_baidu/faceverifyservice/face_deleteuser";
    /**
     * Holds the company name sent by updateCompName so the 200 branch can show and store it once
     * the server confirms; a second edit before the reply arrives overwrites it.
     */
    private String compNameChange="";
	/**
	 * One-element array with the Base64 JPEG of the last face photo, filled by upFace and read by
	 * sendFace when it builds the register request.
	 */
	private JSONArray images = new JSONArray();
	/**
	 * Built without a Looper argument while the activity is constructed, so it binds to the main
	 * thread and every branch may touch views and show toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 200 carries the raw reply body of the company update; only a success flag of true
			// changes the label and PREF_USER_COMPANYNAME, while false or unparseable JSON shows
			// the failure toast.
			if(msg.what==200){
				JSONObject obj;
				try {
					obj = new JSONObject(msg.obj.toString()) ;
					if(obj.getBoolean("success")){
						tvCompName.setText(compNameChange);
						PreferenceManager.getDefaultSharedPreferences(UserProfileActivity.this).edit().putString("PREF_USER_COMPANYNAME", compNameChange).commit();
					}else{
						Toast.makeText(UserProfileActivity.this, "修改失败！",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(UserProfileActivity.this, "修改失败！",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}else if(msg.what==201){
				Toast.makeText(UserProfileActivity.this, "修改失败！",Toast.LENGTH_SHORT).show();
			}else if(msg.what==300){
				// 300 is posted only after the delete request in upFace has returned, so
				// registration runs second.
				sendFace();
			}else if(msg.what==400){
				// 400 carries the register reply; success means result._ret.errnum equals "0", a
				// null reply shows failure, and a reply missing those keys only prints the stack
				// trace.
				if(msg.obj!=null){
					try {
						if("0".equals(new JSONObject(msg.obj.toString()).getJSONObject("result").getJSONObject("_ret").getString("errnum"))){
							Toast.makeText(UserProfileActivity.this, "上传成功！", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(UserProfileActivity.this, "上传失败！", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
                       e.printStackTrace();
					}
				}else{
					Toast.makeText(UserProfileActivity.this, "上传失败！", Toast.LENGTH_LONG).show();
				}
			
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_user_profile);

		headAvatar = (ImageView) findViewById(R.id.user_head_avatar);
		headPhotoUpdate = (ImageView) findViewById(R.id.user_head_headphoto_update);
		tvUsername = (TextView) findViewById(R.id.user_username);
		tvNickName = (TextView) findViewById(R.id.user_nickname);
		rlNickName = (RelativeLayout) findViewById(R.id.rl_nickname);
        iconRightArrow= (ImageView) findViewById(R.id.ic_right_arrow);
		tvCompName = (TextView) findViewById(R.id.user_compName);
		tvOrgName = (TextView) findViewById(R.id.user_orgName);
		tvPostName = (TextView) findViewById(R.id.user_postName);
		tvXtongNumber = (TextView) findViewById(R.id.user_xtongNumber);
		rlUserPassword = (RelativeLayout) findViewById(R.id.rl_udpPassword);
		rlUserPassword.setOnClickListener(this);
		rlCompName = (RelativeLayout) findViewById(R.id.rl_compName);
		rlFace=(RelativeLayout) findViewById(R.id.rl_face);
		// The face row keeps its layout visibility unless the face-check setting is Y.
		if("Y".equals(Constant.getFaceCheck(this))){
			rlFace.setVisibility(View.VISIBLE);
		}
		rlCompName.setOnClickListener(this);
		rlFace.setOnClickListener(this);
		headAvatar.setOnClickListener(this);

		// Used by showUserAvatar; Constant.AVATAR is the same key given to FileUtil when
		// uploadUserAvatar saves a new avatar.
		avatarLoader = new LoadUserAvatar(this, Constant.AVATAR);

		// Must run after the views above are found, because it writes into them.
		initListener();
	}

	private void initListener() {
		Intent intent = getIntent();

		// Only an intent with from=me gets the full profile; the null check comes first, so a
		// missing extra falls to the else branch.
		if (!(intent.getStringExtra("from") == null)&&intent.getStringExtra("from").equals("me")) {
			String userNo = intent.getStringExtra("userNo");
			String userName = intent.getStringExtra("userName");
			String compName = intent.getStringExtra("compName");
			String orgName = intent.getStringExtra("orgName");
			String postName = intent.getStringExtra("postName");
			showUserAvatar(headAvatar, userNo);
		
			// The setting extra defaults to true, so the edit icons are hidden only when the
			// caller passes false.
			if (!intent.getBooleanExtra("setting", true)) {
				headPhotoUpdate.setVisibility(View.GONE);
                iconRightArrow.setVisibility(View.INVISIBLE);
			}
			if (userNo != null) {
				tvXtongNumber.setText(userNo);
			}
			if (userName != null) {
				tvNickName.setText(userName);
			}
			if (compName != null) {
				tvCompName.setText(compName);
			}
			if (orgName != null) {
				tvOrgName.setText(orgName);
			}
			// The literal text "null" is skipped too, leaving the label at its layout default.
			if (postName != null&&(!postName.equals("null"))) {
				tvPostName.setText(postName);
			}
			
			// 外部用户可修改昵称和公司
			if (Constant.isOutUser(this).equals("Y")) {
				// The nickname row gets a click listener only on this branch, which is how
				// rl_nickname reaches onClick.
				rlNickName.setOnClickListener(this);
                iconRightArrow.setVisibility(View.VISIBLE);
				findViewById(R.id.change_compName).setVisibility(View.VISIBLE);
				findViewById(R.id.open_other_company).setVisibility(View.VISIBLE);
			} else {
				rlNickName.setClickable(false);
				
			}
		} else {
			// Without from=me the Xtong rows and the password row are hidden and the labels keep
			// their layout text.
			findViewById(R.id.rl_xt).setVisibility(View.GONE);
			findViewById(R.id.rl_xtongNumber).setVisibility(View.GONE);
			rlUserPassword.setVisibility(View.GONE);
			String username = intent.getStringExtra("username");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nickname:
			// Final, so the positive-button listener can still read the text after the dialog is
			// built.
			final EditText editText = new EditText(this);
			editText.setBackgroundResource(R.drawable.bg_input_text);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.setting_nickname).setView(editText)
					.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String nickString = editText.getText().toString();
							// An empty entry only shows a toast; the dialog still closes, because
							// a positive button dismisses it by default.
							if (TextUtils.isEmpty(nickString)) {
								Toast.makeText(UserProfileActivity.this, getString(R.string.toast_nick_not_isnull), Toast.LENGTH_SHORT).show();
								return;
							} else {
								updateRemoteNick(nickString);
							}
						}
					}).setNegativeButton(R.string.dl_cancel, null);
			builder.show();
			break;
		case R.id.rl_udpPassword:
			Intent intent = null;
			intent = new Intent();
			intent = new Intent(getBaseContext(), UserPasswordUpdateActivity.class);
			intent.putExtra("oldPwd", Constant.getCurrentUserPassword(getBaseContext()));
			intent.putExtra("userNo", Constant.getCurrentUserJid(getBaseContext()));
			startActivity(intent);
			break;
		case R.id.rl_compName:
			// Only users whose PREF_USER_ROLE configuration is "1" get the company editor; for
			// anyone else the click does nothing.
			if("1".equals(ServiceConfiguration.getConfguration(this,"PREF_USER_ROLE"))){
				final EditText editTextComp = new EditText(this);
				editTextComp.setBackgroundResource(R.drawable.bg_input_text);
				new AlertDialog.Builder(this).setMessage("公司名称").setView(editTextComp)
						.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String editTextStr = editTextComp.getText().toString();
								if (TextUtils.isEmpty(editTextStr)) {
									Toast.makeText(UserProfileActivity.this, "公司名称不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
								updateCompName(editTextStr);
							}
						}).setNegativeButton(R.string.dl_cancel, null).show();
			}
			break;
		case R.id.user_head_avatar:
			uploadHeadPhoto();//上传头像
			break;
		case R.id.rl_face:
			// With no output URI, the camera app returns a thumbnail in the data extra, which
			// upFace reads when TAKE_PICTURE comes back.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.putExtra("camerasensortype", 2); 
			startActivityForResult(openCameraIntent, TAKE_PICTURE); 
			break;
		}

	}
	/**
	 * 更新昵称
	 */
	private void updateRemoteNick(final String nickString) {
		// Shown before the worker starts, and dismissed in whichever runOnUiThread branch runs.
		dialog = ProgressDialog.show(this, getString(R.string.dl_update_nick), getString(R.string.dl_waiting));
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map result = updateNickName(nickString);
				boolean isSuccess = false;
				if (result != null) {
					// A null map, which updateNickName returns on any exception, leaves isSuccess
					// false and counts as failure.
					isSuccess = (Boolean) result.get("success");
				}
				
				// If the activity is finishing, the worker stops here without touching the dialog
				// or views.
				if (isFinishing())
					return;
				if (!isSuccess) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(UserProfileActivity.this, getString(R.string.toast_updatenick_fail), Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				} else {
					// The new nickname is stored in PREF_USER_NAME on the worker thread, before
					// the label changes.
					PreferenceManager.getDefaultSharedPreferences(UserProfileActivity.this).edit().putString("PREF_USER_NAME", nickString).commit();
				
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							Toast.makeText(UserProfileActivity.this, getString(R.string.toast_updatenick_success), Toast.LENGTH_SHORT).show();
							tvNickName.setText(nickString);
						}
					});
				}
			}
		}).start();

	}
	/**
	 * 更新公司名
	 */
	private void updateCompName(String compName) {
		try {
			String baseUrl=ServiceConfiguration.getConfguration(this, "LIFE_DOMAIN");
			JSONObject json=new JSONObject();
			json.put("compId", Constant.getCurrentUserCompId(this));
			json.put("userNo",Constant.getCurrentUserJid(this));
			json.put("compName", compName);
			String jsonString = json.toString();
			// Stored before the post, so the handler's 200 branch can apply it.
			compNameChange=compName;
			 OkHttpUtil.post(baseUrl+ COMPNAME_URL, jsonString, new Callback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					Message message = new Message();
					message.what = 200;
					// The body is read here and only its text goes to the handler, which parses it
					// on the main thread.
					message.obj=response.body().string();
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					Message message = new Message();
					// Failure sends 201 with no payload; the handler only shows a toast.
					message.what = 201;
					handler.sendMessage(message);
				}
			});
		} catch (Exception e) {
             e.printStackTrace();
		}
		
	}
	/**
	 * 上传人脸
	 */
	private void sendFace() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Builds a JSON-RPC 2.0 Register request with one params object naming the current
				// user and carrying the images array from upFace.
				JSONArray paramsArr = new JSONArray();
				JSONObject params1 = new JSONObject();
				try {
					params1.put("username", Constant.getCurrentUserJid(UserProfileActivity.this));
					params1.put("cmdid", "1000");
					params1.put("logid", "12345");
					params1.put("appid", "YOUR_FACE_APP_ID");
					params1.put("clientip", "10.23.34.5");
					params1.put("type", "st_groupverify");
					params1.put("groupid", "0");
					params1.put("versionnum", "1.0.0.1");
					params1.put("images", images);
					paramsArr.put(params1);
					JSONObject js = new JSONObject();
					js.put("params", paramsArr);
					js.put("jsonrpc", "2.0");
					js.put("method", "Register");
					js.put("id", "12");
					// HttpTools.face runs on this worker thread; its reply goes to the handler as
					// 400, and an exception here sends no message at all.
					String result = HttpTools.face(httpUrl, js.toString());
					Message message = new Message();
					message.what = 400;
					message.obj = result;
					handler.sendMessage(message);
				} catch (Exception e) {
                     e.printStackTrace();
				}
			}
		}).start();
	}

	private void uploadHeadPhoto() {
		
		// Item 0 opens the camera and item 1 the gallery; their results return to onActivityResult
		// as PHOTO_REQUEST_TAKEPHOTO and REQUESTCODE_PICK.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dl_title_upload_photo);
		builder.setItems(new String[] { getString(R.string.dl_msg_take_photo), getString(R.string.dl_msg_local_upload) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// 拍照片
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intentFromCapture, PHOTO_REQUEST_TAKEPHOTO);
							break;
						case 1:
							// 从文件选择
							Intent i = new Intent(Intent.ACTION_PICK, null);
							i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(i, REQUESTCODE_PICK);
							break;
						}
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent picdata) {
		// Each branch acts only on a non-null intent, so a screen that returns no data does
		// nothing.
		switch (requestCode) {
		case REQUESTCODE_PICK:// 直接从相册获取
			if (picdata == null || picdata.getData() == null) {
				return;
			}
			// Gallery picks go through the crop screen, which returns as REQUESTCODE_CUTTING;
			// camera shots skip cropping and go straight to takePhoto.
			startPhotoZoom(picdata.getData());
			break;
		case REQUESTCODE_CUTTING:// 调用剪裁后返回的数据
			if (picdata != null) {
				setPicToView(picdata);
			}
			break;

		case PHOTO_REQUEST_TAKEPHOTO:// 调用相机拍照后返回的数据

			if (picdata != null) {
				takePhoto(picdata);
			}
			break;
		case TAKE_PICTURE:// 调用相机拍照后返回的数据

			if (picdata != null) {
			  upFace(picdata);
			}
		break;
		}
		super.onActivityResult(requestCode, resultCode, picdata);
	}
	//上传人脸
	private void upFace(Intent picdata) {
		// Takes the camera thumbnail, replaces images with its Base64 JPEG, then deletes the
		// user's stored face on a worker thread and posts 300 so that sendFace registers the new
		// one.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			if (bitmap == null) {
				return;
			}
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// Base64.DEFAULT inserts line breaks every 76 characters of encoded text, and the
				// string is sent inline in the JSON request.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
				byte[] imgBytes = os.toByteArray();
				 // A fresh array means a repeated capture sends only the newest photo; if
				 // compression throws first, images keeps its earlier content and the
				 // delete-register chain still runs.
				 images = new JSONArray();
				images.put(Base64.encodeToString(imgBytes, Base64.DEFAULT));
			} catch (Exception e) {
			}
			//删除人脸 
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONArray paramsArr = new JSONArray();
					JSONObject params = new JSONObject();
					try {
						params.put("username", Constant.getCurrentUserJid(UserProfileActivity.this));
						params.put("cmdid", "1000");
						params.put("logid", "12345");
						params.put("appid", "YOUR_FACE_APP_ID");
						params.put("clientip", "10.23.34.5");
						params.put("type", "st_groupverify");
						params.put("groupid", "0");
						params.put("versionnum", "1.0.0.1");
						paramsArr.put(params);
						JSONObject js = new JSONObject();
						js.put("params", paramsArr);
						js.put("jsonrpc", "2.0");
						js.put("method", "Delete");
						js.put("id", "12");
						// The delete reply is ignored; only an exception stops the chain before
						// 300 is sent.
						HttpTools.face(httpUrl, js.toString());
						
						// 删除后再注册人脸
						Message message = new Message();
						message.what = 300;
						handler.sendMessage(message);
					} catch (Exception e) {
                          e.printStackTrace();
					}
				}
			}).start();
	
			
		}
	}
	/**
	 * 剪裁
	 * 
	 * @param uri
	 */
	// RESULT：将图片数据存到Bundel，然后被onActivityResult方法返回
	public void startPhotoZoom(Uri uri) {

		// Asks the crop activity for a 1:1 bitmap of 300 by 300 pixels returned inline
		// (return-data) rather than to a file; setPicToView reads it from the data extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// A crop result without extras leaves the avatar unchanged and uploads nothing.
			Bitmap photo = extras.getParcelable("data");
			BitmapDrawable drawable = new BitmapDrawable(this.getResources(), photo);
			headAvatar.setImageDrawable(drawable);

			uploadUserAvatar(photo);// 上传头像
		}

	}

	/**
	 * 拍照后修改
	 * 
	 * @param picdata
	 */
	private void takePhoto(final Intent picdata) {
		// The worker thread hands all its work straight to runOnUiThread, so the thumbnail save
		// and the post request start from the main thread.
		dialog = ProgressDialog.show(this, getString(R.string.dl_update_photo), getString(R.string.dl_waiting));

		final String userNo = Constant.getCurrentUserJid(this);
		new Thread(new Runnable() {
			public void run() {

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// The timestamp names the saved file; for example, 1234 leads to
							// FileUtils.SDPATH + "1234.JPEG" below, which relies on saveBitmap
							// writing that name.
							String rand = String.valueOf(System.currentTimeMillis());
							Bundle extras = picdata.getExtras();
							if (extras != null) {
								Bitmap photo = extras.getParcelable("data");
								BitmapDrawable drawable = new BitmapDrawable(UserProfileActivity.this.getResources(), photo);
								headAvatar.setImageDrawable(drawable);
								FileUtils.saveBitmap(photo, rand);
							}
							
							Map<String, String> params = new HashMap<String, String>();
							params.put("bizId", userNo);
							// The user number goes both in the query string and in the form
							// fields.
							OkHttpUtil.post(ServiceConfiguration.getConfguration(UserProfileActivity.this, "LIFE_SAVE_USERPHOTO_URL") + "?bizId=" + userNo,
									new File[] { new File(FileUtils.SDPATH + rand + ".JPEG") }, params, new Callback() {
										@Override
										public void onFailure(Call call, IOException e) {
											photoSaved(false);
										}
										@Override
										public void onResponse(Call call, Response response) throws IOException {
											photoSaved(response.body().string());
										}
									});

						} catch (Exception e) {
                            e.printStackTrace();
							photoSaved(false);
						}
					}
				});
			}
		}).start();

		dialog.show();
	}

	/**
	 * 修改用户头像
	 * 
	 * @param bitmap
	 */
	private void uploadUserAvatar(final Bitmap bitmap) {
		// Saves the bitmap as SDPATH + userNo + ".JPEG" on a worker thread, then posts it from the
		// UI thread and refreshes both avatar caches; a save error closes the dialog with the
		// failure toast.
		dialog = ProgressDialog.show(this, getString(R.string.dl_update_photo), getString(R.string.dl_waiting));
		final String userNo = Constant.getCurrentUserJid(this);
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				try {
					FileUtils.saveBitmap(bitmap, userNo);
					String path = FileUtils.SDPATH;
					final File file = new File(path + userNo + ".JPEG");
					runOnUiThread(new Runnable() {
						public void run() {
							File[] Files = new File[] { file };

							String Url = ServiceConfiguration.getConfguration(UserProfileActivity.this, "LIFE_SAVE_USERPHOTO_URL") + "?bizId=" + userNo;
							try {
								Map<String, String> params = new HashMap<String, String>();
								params.put("bizId", userNo);
								OkHttpUtil.post(Url, Files, params, new Callback() {
									@Override
									public void onFailure(Call call, IOException e) {
										photoSaved(false);
									}
									@Override
									public void onResponse(Call call, Response response) throws IOException {
										photoSaved(response.body().string());
									}
								});

								// The in-memory and on-disk caches are replaced as soon as the
								// post is started, before the server answers, so the new avatar
								// shows locally whatever the upload result.
								BitmapCache cache = new BitmapCache();
								FileUtil fh = new FileUtil(UserProfileActivity.this, Constant.AVATAR);

								// 替换掉缓存
								cache.putBitmap(userNo, bitmap);
								fh.saveBitmap(userNo, bitmap);

							} catch (Exception e) {
                                  e.printStackTrace();
								photoSaved(false);
							}
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							Toast.makeText(UserProfileActivity.this, getString(R.string.toast_updatephoto_fail), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

		dialog.show();
	}

	/**
	 * Ends a photo upload once the server has answered: the dialog closes and the toast tells
	 * whether the reply says the photo was saved. Called from the upload's callback thread.
	 */
	private void photoSaved(String reply) {
		try {
			// optBoolean gives false when success is missing, and a reply that is not JSON also
			// counts as failure.
			photoSaved(new JSONObject(reply).optBoolean("success"));
		} catch (JSONException e) {
			photoSaved(false);
		}
	}

	private void photoSaved(final boolean saved) {
		// Switches to the UI thread, because callers run on upload callback threads.
		runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast.makeText(UserProfileActivity.this, getString(saved ? R.string.toast_updatephoto_success
						: R.string.toast_updatephoto_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

    /**
     * 修改用户昵称
     *
     * @param newNickname
     */
    private Map updateNickName(String newNickname) {
        // Returns a map with success and, on failure, the server's msg; any exception, including a
        // missing success key, returns null instead.
        String nickUrl = ServiceConfiguration.getConfguration(this, "LIFE_SAVE_NICKNAME_URL");
        Map result = new HashMap();
        try {
            JSONObject json = new JSONObject();
            json.put("userNo", Constant.getCurrentUserJid(this));
            json.put("nikName", newNickname);
            // HttpTools.httpPost runs on the caller's thread, so this must be called off the main
            // thread, as updateRemoteNick does.
            json = HttpTools.httpPost(nickUrl, json);
            boolean success = json.getBoolean("success");
            result.put("success", success);
            if (!success) {
                result.put("msg", json.getString("msg"));
            }
            return result;
        } catch (Exception e) {
	        e.printStackTrace();
            return null;
        }
    }


	/**
	 * 显示用户头像
	 */
	private void showUserAvatar(ImageView iamgeView, String userNo) {
		// A null or empty user number leaves the layout's default image.
		if (userNo != null && !userNo.equals("")) {
			avatarLoader.loadImage(iamgeView, userNo);
		}
	}

	/**
	 * Its public single-View signature is the form an android:onClick layout attribute requires.
	 */
	public void openCompany(View v) {
		startActivity(new Intent(this, OtherCompanyActivity.class));
	}

	/**
	 * BaseActivity hooks left empty; setup happens in onCreate and initListener.
	 */
	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void showNext(View v) {
	}

	@Override
	public void showPre(View v) {
	
	}
}
