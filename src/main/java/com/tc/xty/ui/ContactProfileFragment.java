/*
 * Shows one contact's profile: name, jid, a circular avatar, detail rows that open mail or calls,
 * and call and text buttons. onCreate takes a User or a bare jid from the arguments and starts
 * mAsyncMHandler. Its listener handles remote results: a User refills the detail rows and replaces
 * user, and a String is a photo address fetched through Volley. iniViews queues getUserDetail and,
 * when mFilePath holds no jid.jpg yet, also getPhotoByJid. Volley's cache hook writes the fetched
 * photo to that file, so later opens read it from disk.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jl.jlgtpt.R;
import com.tc.xty.adapter.UserDetailProfileAdapter;
import com.tc.xty.domain.User;
import com.tc.xty.utils.AsyncEnterpriseContactHandler;
import com.tc.xty.utils.LoadUserAvatar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ContactProfileFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = ContactProfileFragment.class.getSimpleName();
    private TextView mTextViewName;
    private TextView mTextViewPhone;
    private ListView mlistView;
    /**
     * Starts from the arguments, or as a jid-only User, and is replaced by the getUserDetail
     * result; onClick reads mobile and name from it.
     */
    private User user;
    /**
     * Set only when the arguments carried a jid, else filled from user on the first putBitmap; it
     * names the cached photo file.
     */
    private String userJid = null;
    private ImageView mAvatarImg;
    private LoadUserAvatar avatarLoader;
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener listener;
    /**
     * mFilePath is the photo cache directory under external storage, set in onCreateView.
     * mAvatarImgUrl is the photo address reported by avatarLoader and opened on an avatar tap.
     */
    private String mFilePath,mAvatarImgUrl;
    private List<LinearLayout> buttonList = new ArrayList<LinearLayout>();
    private AsyncEnterpriseContactHandler<String> mAsyncMHandler;

    /**
     * The list handed to the adapter; onItemClick indexes it by the clicked position.
     */
    List<String> detailList=new ArrayList<String>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        user = (User) this.getArguments().getSerializable("ARG_FROM_USER");
        userJid = (String) this.getArguments().getSerializable("userJid");
        // A bare jid gives a User with only the jid set, so its other fields stay unset until
        // getUserDetail answers.
        if(user==null){
            user = new User();
            user.setJid(userJid);
        }
        // Starts the worker before onCreateView queues requests on it; onResume replaces it later.
        ayncMethodSetting();
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so onCreate runs once while onCreateView
        // and onResume run again for each new view.
        setRetainInstance(true);
        avatarLoader =new LoadUserAvatar();
    }

    @Override
    public void onResume() {
        // Builds a fresh worker on every resume, including the first one right after onCreate's.
        ayncMethodSetting();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAsyncMHandler.quitSafely();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_profile, container, false);
        mFilePath = Environment.getExternalStorageDirectory() + "/jlgtpt/";
        // user is never null here, because onCreate creates one from the jid when needed.
        if(user!=null)
            iniViews(view);
        return view;
    }

    private void showImg(final File file) {

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        getActivity().startActivity(intent);
    }

    private void showImg(String mAvatarImgUrl) {

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(mAvatarImgUrl), "image/*");
        getActivity().startActivity(intent);
    }

    private void loadImageByVelley() {
        // Each call makes a new request queue. getBitmap always misses, so every get goes to the
        // network, and putBitmap only stores the fetched image as a JPEG at quality 50.
        RequestQueue mQueue = Volley.newRequestQueue(getActivity());

        imageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                if (userJid == null) userJid = user.getJid();
                // mFilePath already ends in a slash, and java.io.File collapses the doubled one,
                // so this is the same file iniViews checks.
                File tempFile = new File( mFilePath + "/" + userJid + ".jpg");
                try {
                    tempFile.getParentFile().mkdirs();
                    tempFile.createNewFile();
                    FileOutputStream out = new FileOutputStream(tempFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }
        });

        // default_avatar is shown while loading and if the fetch fails.
        listener = ImageLoader
                .getImageListener(mAvatarImg, R.drawable.default_avatar, R.drawable.default_avatar);

    }

    private void iniViews(View view) {
        mAvatarImg = (ImageView) view.findViewById(R.id.tv_avatar);
        mAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Nothing to open until the loader has reported a photo address.
                 if (!TextUtils.isEmpty(mAvatarImgUrl))
                     showImg(mAvatarImgUrl);
            }
        });
        mTextViewName = (TextView) view.findViewById(R.id.tv_contact_name);
        mTextViewName.setText(user.getName());

        mTextViewPhone = (TextView) view.findViewById(R.id.tv_contact_phone);
        mTextViewPhone.setText(user.getJid());

        LinearLayout buttonCalling = (LinearLayout) view.findViewById(R.id.ll_calling);
        buttonList.add(buttonCalling);
        LinearLayout buttonMeesage = (LinearLayout) view.findViewById(R.id.ll_send_message);
        buttonList.add(buttonMeesage);

        mlistView = (ListView) view.findViewById(R.id.user_profile_listview);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.i(TAG,detailList.get(position));
                if (detailList.get(position).indexOf('@')>0) {
                    String emailAddresss = detailList.get(position).split(";")[0];
                    try {

                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        // 指定发送的地址
                        Uri uri = Uri.parse("mailto:" + emailAddresss);
                        emailIntent.setData(uri);
                        // 发送主题
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "标题");
                        // 发送内容
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "内容");
                        startActivity(emailIntent);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
                // The label after ';' picks phone rows. A number shorter than 7 characters is
                // refused: a missing phone is stored as "null;座机", and "null" has only 4
                // characters, so the toast shows.
                if ("座机".equals(detailList.get(position).split(";")[1]) || "手机".equals(detailList.get(position).split(";")[1])) {
                    String phoneNumber =  detailList.get(position).split(";")[0];
                    if("".equals(phoneNumber)||phoneNumber.length()<7) {
                        Toast.makeText(getActivity(), "找不到电话呢....", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        Uri uri = Uri.parse("tel:" + phoneNumber);
                        // ACTION_CALL dials straight away. If the system refuses, for instance
                        // without call permission, the exception is only logged.
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(it);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }
        });

        // Jids starting with "admin" get a fixed image and no queued requests; "empno", empty or
        // null jids get no queued requests either.
        if (user.getJid()!=null && user.getJid().startsWith("admin"))
            mAvatarImg.setImageResource(R.drawable.em_default_avatar);

        else if (user.getJid() != null  && !user.getJid().equals("empno") && !user.getJid().equals("")) {

            List<Object> empnos = new ArrayList<Object>();
            empnos.add(user.getJid());
            mAsyncMHandler.queueRemoteService("getUserDetail",empnos);
            File file = new File(mFilePath + user.getJid() + ".jpg");
            Log.d(TAG, "File Length"+file.length());
            // A cached photo is cropped to a circle and shown, and no photo request is queued. A
            // failure decoding it is logged and leaves the image as it was.
            if (file.exists()) {
                try {
                    Bitmap bitmap = androidImgCorner(((BitmapDrawable) Drawable.createFromStream(new FileInputStream(mFilePath + user.getJid() + ".jpg"), file.getName())).getBitmap());
                    mAvatarImg.setImageBitmap(bitmap);
                } catch (Exception e) {
                    Log.d(TAG, " Drawable.createFromStream " + file.getPath() + file.getName(), e);
                }
            } else{

                List<Object> values = new ArrayList<Object>();
                values.add(user.getJid());

                Log.d(TAG, "onRemoteServiceFinished");
                // imageLoader and listener must exist before the getPhotoByJid result comes back,
                // so they are built first.
                loadImageByVelley();
                mAsyncMHandler.queueRemoteService("getPhotoByJid", empnos);
            }
        }
        buttonCalling.setOnClickListener(this);
        buttonMeesage.setOnClickListener(this);
        // Runs for every jid, admin ones included; the address it reports is kept in
        // mAvatarImgUrl.
        avatarLoader.loadAvatar(mAvatarImg, user.getJid(),new LoadUserAvatar.UrlCallBack() {
            @Override
            public void onUrlCallBack(String url) {
                mAvatarImgUrl = url;
            }
        });
    }


    /**
     * Builds five "value;label" rows for normal users, or none for admin jids, whose name is
     * replaced by a fixed title. It sets a new adapter each time, and a null field becomes the
     * text "null".
     */
    private void fillEmpDetailInfo(User user) throws JSONException {
        // A view rebuilt on rotation asks again, so the rows start over.
        detailList.clear();
        if(!user.getJid().startsWith("admin")) {
            detailList.add(user.getEmail() + ";E-mail");
            detailList.add(user.getOrg() + ";部门");
            detailList.add(user.getPostName() + ";职位");
            detailList.add(user.getPhone() + ";座机");
            detailList.add(user.getMobile() + ";手机");
        }else{
            mTextViewName.setText("信通云");
        }
        UserDetailProfileAdapter adapter = new UserDetailProfileAdapter(getActivity(), detailList);
        mlistView.setAdapter(adapter);
    }

    private void ayncMethodSetting() {
        // The thread being replaced ends once the requests already queued on it are handled.
        if (mAsyncMHandler != null) mAsyncMHandler.quitSafely();
        // The Handler is created on the calling thread, which is the main thread for onCreate and
        // onResume.
        mAsyncMHandler = new AsyncEnterpriseContactHandler<String>(new Handler(), getActivity());
        mAsyncMHandler.setListener(new AsyncEnterpriseContactHandler.Listener<String>() {
            @Override
            public void onRemoteServiceFinished(String method, Object result) {
                if (result == null) return;
                try {
                    if (result instanceof User) {
                        // fillEmpDetailInfo refills detailList, so a repeated result shows the
                        // rows once.
                        fillEmpDetailInfo((User)result);
                        user = (User) result;
                    } else if(result instanceof String){
                        // getPhotoByJid is queued only after loadImageByVelley, so imageLoader and
                        // listener are set for this call.
                        imageLoader.get((String) result, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mAsyncMHandler.start();
        mAsyncMHandler.getLooper();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_calling:
                Log.d(TAG, " " + user);
                // Same check as the message button below: the mobile needs at least 11 characters,
                // and the text "null" counts as missing.
                if (user.getMobile() == null || "".equals(user.getMobile()) || "null".equals(user.getMobile())||user.getMobile().length()<11) {
                    Toast.makeText(getActivity(), "找不到电话呢....", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Uri uri = Uri.parse("tel:" + user.getMobile());
                    Intent it = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(it);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                break;
            case R.id.ll_send_message:
                try {
                    if (user.getMobile() == null || "".equals(user.getMobile()) || "null".equals(user.getMobile())||user.getMobile().length()<11) {
                        Toast.makeText(getActivity(), "找不到电话呢....", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Opens the SMS composer for the mobile with the body prefilled as the name
                    // followed by a colon.
                    Uri mSmsToUri = Uri.parse("smsto:" + user.getMobile());
                    Intent it = new Intent(Intent.ACTION_SENDTO, mSmsToUri);
                    it.putExtra("sms_body", user.getName() +":");
                    startActivity(it);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                break;
            default:
                break;
        }

    }
    /**
     * Crops to a circle. radius holds min(w, h) and is the side of the square output. A circle of
     * half that size is drawn first, and SRC_IN keeps the bitmap only inside it. The bitmap is
     * drawn at 0,0, so a 200x100 image keeps its left 100x100 square.
     */
    private  Bitmap androidImgCorner(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int radius  = Math.min(w, h);
        Paint   paint = new Paint();
        paint.setAntiAlias(true);

//绘制圆形

        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas  canvas = new Canvas(output);

        canvas.drawCircle(radius/2,radius/2,radius/2, paint);
//用 SRC_IN 只保留圆形内的图片部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0,0, paint);
        return output;
    }
}
