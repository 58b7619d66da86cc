/*
 * Loads images for views through three tiers: a soft-referenced memory cache keyed by URL, a file
 * under the app's external files directory, and a download run on a shared pool of worker threads.
 * A cache hit returns the drawable at once. Otherwise null is returned and the result arrives
 * later as a handler message whose obj is an ImageMessageInfo. cacheImage and setSize share the
 * class lock, because pool threads and the caller's thread both change the key list and the map.
 */
package com.ralmelio.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ralmelio.httpclient.HttpClientHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description: 异步加载图片，侧重于图片显示到对应的控件中
 */

public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";
    /**
     * cacheImage checks this limit before each insert, and eviction runs only while the map is
     * larger than it.
     */
    private static int MaxSize = 50;//设置内存中缓存的数量
    /**
     * Holds cached URLs in insertion order, with the oldest at index 0, which is evicted first. It
     * is a plain ArrayList, so it relies on the class lock.
     */
    private static List<String> keyCache = new ArrayList<String>(MaxSize);//键集合
    //先从内存缓存中提取，如果不存，则从本地缓存文件中查找，如果还是不存在，则从网络下载
    private static ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
    /**
     * Runs ten fixed threads with a queue of 20. When both are full, DiscardOldestPolicy drops the
     * longest-waiting download, and that request never sends a handler message.
     */
    static ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(10, 10, 3, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(20),
                    new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * The keys already cached are kept, so the next insert evicts the oldest ones until the map
     * fits the new size.
     */
    public static synchronized void setSize(int size) {
        MaxSize = size;
        keyCache = new ArrayList<String>(keyCache);
    }

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    private AsyncImageLoader() {

    }

    /**
     * The -1 fails the greater-than-zero check, so no default drawable is used.
     */
    public static Drawable loadDrawable(final Context ctx, final View view, final String imageUrl, Handler handlerImage, final int what) {
        return loadDrawable(ctx, view, imageUrl, handlerImage, what, -1);
    }

    /**
     * 加载图片。由于图片需要显示的对应的控件中，所以使用异步.
     *
     * @param ctx                 用于确定图片在外部存储器中的保存位置
     * @param view                处理显示的图片引起界面变化的view,  例如（GridView）
     * @param imageUrl            图片的网络地址
     * @param handlerImage        设置了消息的handler。在此函数中需要调用此handler发送消息，以通知界面图片更改完成
     * @param what               消息码
     * @param defaultDrawableId 用于指定在 图片无法加载 时，使用默认的图片！仅当大于0时生效
     * @return 已缓存的图片；需要下载时返回null
     */
    public static Drawable loadDrawable(final Context ctx, final View view, final String imageUrl, final Handler handlerImage, final int what, final int defaultDrawableId) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        // A soft reference the GC has cleared yields null, and the lookup falls through to disk.
        if (imageCache.containsKey(imageUrl) && imageCache.get(imageUrl) != null) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }

        String path = getImgSavePath(ctx, imageUrl);
        File file = new File(path);
        // A file that fails to decode leaves bd null, so the image is downloaded again to the same
        // path.
        if (file.exists()) {//如果本地磁盘中存了，则直接读取返回
            try (FileInputStream in = new FileInputStream(file)) {
                Drawable bd = Drawable.createFromStream(in, "src");
                if (bd != null) {
                    cacheImage(imageUrl, bd);
                    return bd;
                }
            } catch (IOException e) {
                LogHelper.e(TAG, e);
            }
        }

        //都不存在，则开启线程进行下载
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = downloadImage(ctx, imageUrl);
                if (drawable == null) {
                    // The default drawable is cached under the image URL. Later calls get it from
                    // memory and don't retry the download until it is evicted or collected.
                    if (defaultDrawableId > 0) {
                        drawable = ctx.getResources().getDrawable(defaultDrawableId);
                    }
                }

                if (drawable != null) {
                    cacheImage(imageUrl, drawable);
                }

                // This is called even when drawable is null, so the handler also hears about a
                // failure.
                showImage(view, imageUrl, handlerImage, what, drawable);
            }
        });
        return null;
    }

    private static void showImage(final View view, final String imageUrl, final Handler handlerImage, final int what, final Drawable drawable) {
        // Without a handler, the image is still cached but no one is notified.
        if (handlerImage != null) {
            ImageMessageInfo msgInfo = new ImageMessageInfo(view, drawable, imageUrl);
            Message message = handlerImage.obtainMessage(what, msgInfo);
            handlerImage.sendMessage(message);
        }
    }


    /**
     * Oldest keys are evicted first, while the map holds more than MaxSize entries. Pool threads
     * and the UI thread insert at once, so inserts take the class lock.
     */
    private static synchronized void cacheImage(String imageUrl, Drawable drawable) {
        while (imageCache.size() > MaxSize) {
            String removeKey = keyCache.remove(0);
            imageCache.remove(removeKey);
        }
        SoftReference<Drawable> softReference = new SoftReference<>(drawable);
        imageCache.put(imageUrl, softReference);
        keyCache.add(imageUrl);
    }

    //加载网络图片
    public static Drawable downloadImage(Context ctx, String url) {
        try {
            String fileSavePath = getImgSavePath(ctx, url);
            // Any exception is logged and the method returns null. On success, the saved file is
            // decoded from disk.
            Boolean suc = HttpClientHelper.instance().download(url, fileSavePath);
            if (suc) {
                return Drawable.createFromPath(fileSavePath);
            }

        } catch (Exception e) {
            LogHelper.e(TAG, e);
        }

        return null;
    }

    //获取图片存储的名字
    private static String getImageName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int lastindex = url.lastIndexOf(".");
        String extname = "";
        if (lastindex > 0) {
            extname = url.substring(lastindex);
        }

        return String.valueOf(url.hashCode()) + extname;
    }

    //保存位置
    private static String getSaveDir(Context ctx) {
        return ctx.getExternalFilesDir(null) + File.separator + "img";
    }

    //根据程序包名、图片存储的名字，获得图片存储的全路径
    public static String getImgSavePath(Context ctx, String url) {
        // Files are spread over ten subfolders by hash. For a hash of -23, -23 % 10 is -3, and
        // Math.abs gives folder 3, so a .png URL ends up at img/3/-23.png.
        return getSaveDir(ctx) + File.separator + String.valueOf(Math.abs(url.hashCode() % 10)) + File.separator + getImageName(url);
    }

    /**
     * A handler receives this as Message.obj. Its drawable can be null when both the download and
     * the default failed.
     */
    public static class ImageMessageInfo {
        public View view = null;
        public Drawable drawable = null;
        public String imgUrl;

        public ImageMessageInfo(View view, Drawable drawable, String imgUrl) {
            this.view = view;
            this.drawable = drawable;
            this.imgUrl = imgUrl;
        }
    }
}
