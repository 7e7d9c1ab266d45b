/*
 * Builds a dialog from the kakalib_loading_dialog layout and starts the frame animation of its
 * loadingImageView when the view is created.
 */
package com.cyrarex.kakalib.views;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * 加载中的对话框，也是打开相机时的对话框；取消它即停止对应的请求
 */
public class KakaLibLoadingDialogFragment extends KaDialogFragment {

    public static KakaLibLoadingDialogFragment newInstance() {
        return new KakaLibLoadingDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_loading_dialog"), container, false);
        ImageView loadingImageView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "loadingImageView"));
        ((AnimationDrawable) loadingImageView.getDrawable()).start();
        return v;
    }
}
