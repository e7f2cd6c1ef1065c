/*
 * Looks up a user's avatar URL from a JID and shows it in an ImageView. Each loading method
 * returns at once for a null or empty JID. Otherwise it normalizes the JID with getUserJid, calls
 * HttpTools.getPhotoByJid on an RxJava IO thread, and hands the URL to Glide on the main thread.
 * The variants differ in what happens when no URL is found and in whether a callback receives the
 * URL.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tc.xty.XtyApplication;
import com.xt.xtbaselib.utils.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于加载用户的头像
 */
public class LoadUserAvatar {

    /**
     * Only the two-argument constructor sets these; the no-argument constructor leaves
     * threadPools, context and fileUtil null.
     */
    private ExecutorService threadPools = null;
    private Context context;
    private static final int MAX_THREAD_NUM = 5;
    private static final String TAG = LoadUserAvatar.class.getSimpleName();
    /**
     * This cache is static, so every instance shares one cache.
     */
    private static BitmapCache bitmapCache = new BitmapCache();

    private FileUtil fileUtil;

    public LoadUserAvatar() {

    }

    public LoadUserAvatar(Context context, String path) {
        fileUtil = new FileUtil(context, path);
        this.context = context;
        threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }

    public void loadAvatar(final ImageView avatar,
                           final String userJid,
                           final AvatarDownloadCallBack callBack) {
        // Returning early keeps a blank JID from reaching the network lookup.
        if (userJid == null || userJid.equals("")) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String photoUlr = HttpTools.getPhotoByJid(getUserJid(userJid));
                // A null URL ends the stream with no item and no completion, so Glide is never
                // called and the view keeps its current image.
                if (photoUlr == null) {
                    return;
                }
                emitter.onNext(photoUlr);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // asBitmap() decodes a single still bitmap, so an animated GIF shows only
                        // one frame. The application context ties the request to the app's
                        // lifecycle rather than to the view's activity.
                        Glide.with(XtyApplication.getContext()).load(s).asBitmap().into(avatar);
                    }
                });


    }

    public void loadAvatar(final ImageView view, final String userJid, final UrlCallBack back) {

        if (userJid == null || userJid.equals("")) {
            return;
        }

        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String photoUrl = HttpTools.getPhotoByJid(getUserJid(userJid));
            // Unlike the first overload, a missing URL becomes "", so Glide is still called and
            // the callback always fires, with "" meaning no photo was found.
            if (photoUrl == null) {
                photoUrl = "";
            }
            emitter.onNext(photoUrl);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photoUrl -> {
                    Glide.with(XtyApplication.getContext()).load(photoUrl).into(view);
                    // This runs on the main thread, after Glide has been handed the URL.
                    back.onUrlCallBack(photoUrl);
                });

    }

    public void loadAvatar(final ImageView view, final String userJid) {

        if (userJid == null || userJid.equals("")) {
            return;
        }

        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String photoUrl = HttpTools.getPhotoByJid(getUserJid(userJid));
            // Same flow as the UrlCallBack overload, without the callback.
            if (photoUrl == null) {
                photoUrl = "";
            }
            emitter.onNext(photoUrl);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photoUrl -> Glide.with(XtyApplication.getContext()).load(photoUrl).into(view));

    }

    /**
     * Behaves like the two-argument loadAvatar, written with anonymous classes instead of lambdas.
     */
    public void loadImage(final ImageView imageView,
                          final String userJid) {
        if (userJid == null || userJid.equals("")) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String photoUrl = HttpTools.getPhotoByJid(getUserJid(userJid));
                if (photoUrl == null) {
                    photoUrl = "";
                }

                emitter.onNext(photoUrl);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Glide.with(XtyApplication.getContext()).load(s).into(imageView);
                    }
                });
    }

    /**
     * Only JIDs ending in "large" are cut, at the first underscore: "abc_large" gives "abc",
     * "a_b_large" gives "a", and "xlarge", which has no underscore, comes back whole.
     */
    private String getUserJid(String jid) {
        if (jid.endsWith("large")) {
            return jid.split("_")[0];
        }
        return jid;
    }


    /**
     * Receives the resolved URL, or "" when none was found, on the main thread.
     */
    public interface UrlCallBack {
        void onUrlCallBack(String url);
    }

    public interface AvatarDownloadCallBack {
        void onImageDownloaded(ImageView imageView, Bitmap bitmap);
    }

    public interface ImageDownloadedCallBack {
        void onImageDownloaded(ImageView imageView, Bitmap bitmap);
    }
}
