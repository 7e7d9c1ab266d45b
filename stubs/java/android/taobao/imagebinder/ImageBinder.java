// Stand-in for the vendor SDK's ImageBinder, written for this project: the contract of an
// object that downloads pictures and binds them to views (see ImagePoolBinder).
package android.taobao.imagebinder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageBinder {

    public interface ImageBinderListener {
        // Return true when the listener has bound the drawable itself.
        boolean onImageBind(String url, boolean success, Drawable drawable, View view);

        boolean onProgressBind(String url, Drawable drawable, View view);
    }

    public abstract boolean setImageDrawable(String url, ImageView view);

    public abstract void setImageBinderListener(ImageBinderListener l);

    public abstract void showProgress(boolean show);

    public abstract void setDelayTime(int ms);

    public abstract void pauseDownload();

    public abstract void resumeDownload();

    public abstract void destroy();
}
