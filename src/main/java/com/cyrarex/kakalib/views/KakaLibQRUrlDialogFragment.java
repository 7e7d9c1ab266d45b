/*
 * Shows a URL taken from a scan, lets the user copy it, and displays a safety-check status that
 * moves from checking to a final state. onCreateView inflates the layout, caches the status views
 * in fields and picks the first state from network availability. The check result arrives later
 * through updateStatusUrlResult, which can replace the shown URL and picks a blacklisted,
 * whitelisted or unknown look. destroyView, set in onDestroyView, lets that late call return
 * before it writes to views of a layout that is gone. onClick opens whatever the url field holds
 * at that moment.
 */
package com.cyrarex.kakalib.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.common.NetWork;

/**
 * 用于展示从扫码结果 中获取的URL
 *
 */
public class KakaLibQRUrlDialogFragment extends KaDialogFragment {
    /**
     * Starts as the argument from newInstance and is overwritten by non-empty content from the
     * check result; the copy button and onClick both read it at click time.
     */
    private String url; //扫到的url

    private TextView qrUrlSafeStatusTextView; //url安全状态
    private TextView qrUrlTextView;      //url文本显示
    private ImageView loadingImageView;   //加载时的动画
    private ImageView qrUrlSafeStatusImageView;//url安全状态图像
    private ImageView qrUrlImg;   //url的ICON图像
    /**
     * Cleared on each onCreateView and set in onDestroyView, so it tells whether the cached view
     * fields below still belong to the live layout.
     */
    private boolean destroyView; //界面是否已经销毁了
    /**
     * Sampled once when the view is created; a later change in connectivity does not update it.
     */
    private boolean networkError;

    /**
     * 创建实例
     */
    public static KakaLibQRUrlDialogFragment newInstance(String url) {
        KakaLibQRUrlDialogFragment f = new KakaLibQRUrlDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    /**
     * fragment创建 view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cleared here so that a view recreated after onDestroyView accepts check results again.
        destroyView = false;
        url = getArguments().getString("url");

        networkError = !NetWork.isNetworkAvailable(getActivity());
        View v = inflater
                .inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_qr_url_result", 2130903049), container, false);

        qrUrlImg = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_url_icon", 2131361827));
        qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_text_icon", 2130837592));


        qrUrlSafeStatusImageView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_url_icon_safe_status", 2131361828));
        // INVISIBLE keeps the icon's layout space while hiding it, until a final state shows it.
        qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);

        loadingImageView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "loadingImageView", 2131361832));

        qrUrlTextView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_content", 2131361825));
        qrUrlTextView.setText(url);
        qrUrlTextView.setTextColor(Color.BLUE);


        qrUrlSafeStatusTextView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_url_status", 2131361831));

        ImageButton qrTextCopy = (ImageButton) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_text_copy", 2131361826));
        qrTextCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the url field when clicked, so once a check result has replaced the URL,
                // the replacement is what gets copied.
                if (KaKaLibUtils.copyTextToClipboard(getActivity(), url)) {
                    ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyed", 2131165201));
                } else {
                    ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyError", 2131165202));
                }

            }
        });


        // With a network, the dialog waits in the checking state until updateStatusUrlResult is
        // called; without one, it goes straight to the network-error state and never starts the
        // spinner.
        if (!networkError) {
            updateStatusChecking();
        } else {
            updateStatusNetworkError();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyView = true;
    }

    /**
     * 正准备检查安全中
     */
    @SuppressLint("ResourceAsColor")
    public void updateStatusChecking() {
        // Uses the view fields that onCreateView assigns, so it can only run after they are set.
        qrUrlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_safe_checking", 2131165205));
        qrUrlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(), "kakalib_color_gray", 2131099649));
        loadingImageView.setVisibility(View.VISIBLE);
        // The loading image's drawable is cast to AnimationDrawable and started;
        // updateStatusUrlResult later hides the image and stops the animation.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.start();
        qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_web_icon", 2130837608));
        qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);

    }

    /**
     * 显示url安全检查的结果
     */
    @SuppressLint("ResourceAsColor")
    public void updateStatusUrlResult(DBarcodeInfoResult dBarcodeSafeResult) {


        // The result can arrive after the view was torn down or the fragment detached; returning
        // here keeps stale view fields from being written and avoids resource lookups without an
        // activity.
        if (destroyView || getActivity() == null || this.isDetached()) {
            return;
        }
        loadingImageView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        // This also runs when the first state was network error, in which case the animation was
        // never started.
        animationDrawable.stop();

        // A null result shows the same status as having no network at all.
        if (dBarcodeSafeResult == null) {
            updateStatusNetworkError();
        } else {


            // Empty content leaves both the shown text and url unchanged; non-empty content
            // replaces both, so later copy and browser actions use it.
            if (!TextUtils.isEmpty(dBarcodeSafeResult.getContent())) {
                qrUrlTextView.setText(dBarcodeSafeResult.getContent());
                url = dBarcodeSafeResult.getContent();
            }

            // A blacklisted URL takes precedence: red text, the black icon and a hidden status
            // icon. Any other URL gets the web icon, gray text and a visible status icon, which is
            // white or unknown depending on isUrlWhite.
            if (dBarcodeSafeResult.isUrlBlack()) {
                qrUrlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_black", 2131165207));
                qrUrlSafeStatusTextView.setTextColor(Color.RED);
                qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_black_icon", 2130837606));
                qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);


            } else {
                qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_web_icon", 2130837608));
                qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
                KakaLibLog.Logd("TAG", "getActivity() ==" + getActivity());
                qrUrlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(), "kakalib_color_gray", 2131099649));
                // A URL that is neither blacklisted nor whitelisted falls through to the unknown
                // text and icon.
                if (dBarcodeSafeResult.isUrlWhite()) {
                    qrUrlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_white", 2131165208));
                    qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_white", 2130837609));
                } else {
                    qrUrlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_unknow", 2131165209));
                    qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_unknown", 2130837607));

                }
            }
        }
    }

    /**
     * 网络错误的状态
     */
    private void updateStatusNetworkError() {

        // Unlike the checking state, this shows the status icon, using the same unknown drawable
        // as an unclassified URL; it leaves the loading image alone.
        qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
        qrUrlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_safe_checking_netwrong", 2131165206));
        qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_unknown", 2130837607));
    }


    /**
     * 点击时的回调
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens the current url field, which may hold content from the check result rather than
        // the original argument.
        KaKaLibUtils.openAnUrlByBrowser(getActivity(), url);

    }


}
