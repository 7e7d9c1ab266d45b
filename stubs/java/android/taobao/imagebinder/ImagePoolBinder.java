// Stand-in for the vendor SDK's ImagePoolBinder, written for this project: downloads the
// picture at a URL on a background thread, decodes it and binds it to an ImageView (or hands
// it to the listener) on the main thread. Downloads can be delayed, paused and dropped.
package android.taobao.imagebinder;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.taobao.apirequest.ApiRequestMgr;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class ImagePoolBinder extends ImageBinder {
    private static final String TAG = "ImagePoolBinder";
    private static final int THREADS = 3;

    private final Application app;
    private final int progressAnimId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    private final ExecutorService executor;

    private volatile ImageBinderListener listener;
    private volatile boolean showProgress;
    private volatile int delayTime;
    private boolean paused;
    private volatile boolean destroyed;

    public ImagePoolBinder(String name, Application app, int poolType, int priority) {
        this(0, name, app, poolType, priority);
    }

    public ImagePoolBinder(int progressAnimId, String name, Application app, int poolType,
            int priority) {
        this.progressAnimId = progressAnimId;
        this.app = app;
        this.executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ImagePoolBinder");
                t.setDaemon(true);
                return t;
            }
        });
    }

    @Override
    public boolean setImageDrawable(final String url, final ImageView view) {
        if (url == null || url.length() == 0 || destroyed) {
            return false;
        }
        final boolean animate = showProgress && progressAnimId != 0 && view != null;
        if (animate) {
            view.startAnimation(AnimationUtils.loadAnimation(app, progressAnimId));
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    load(url, view, animate);
                }
            });
        } catch (RejectedExecutionException e) {
            if (animate) {
                view.clearAnimation();
            }
            return false;
        }
        return true;
    }

    private void load(final String url, final ImageView view, final boolean animate) {
        BitmapDrawable drawable = null;
        try {
            if (delayTime > 0) {
                Thread.sleep(delayTime);
            }
            waitWhilePaused();
            if (!destroyed) {
                byte[] bytes = ApiRequestMgr.getInstance().syncConnect(url, null).bytedata;
                Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bytes == null) {
                    Log.w(TAG, "cannot download image: " + url);
                } else if (bitmap == null) {
                    Log.w(TAG, "cannot decode image: " + url);
                } else {
                    drawable = new BitmapDrawable(app.getResources(), bitmap);
                }
            }
        } catch (InterruptedException e) {
            // destroy() dropped this download; only the progress animation is cleared below.
        }
        final BitmapDrawable result = drawable;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (animate) {
                    view.clearAnimation();
                }
                if (result == null || destroyed) {
                    return;
                }
                ImageBinderListener l = listener;
                if (l != null && l.onImageBind(url, true, result, view)) {
                    return;
                }
                if (view != null) {
                    view.setImageDrawable(result);
                }
            }
        });
    }

    private void waitWhilePaused() throws InterruptedException {
        synchronized (pauseLock) {
            while (paused && !destroyed) {
                pauseLock.wait();
            }
        }
    }

    @Override
    public void setImageBinderListener(ImageBinderListener l) {
        this.listener = l;
    }

    @Override
    public void showProgress(boolean show) {
        this.showProgress = show;
    }

    @Override
    public void setDelayTime(int ms) {
        this.delayTime = ms;
    }

    @Override
    public void pauseDownload() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    @Override
    public void resumeDownload() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        executor.shutdownNow();
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }
}
