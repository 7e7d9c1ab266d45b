/*
 * Builds a one-line message dialog from the kakalib_one_text_msg_dialog layout and fills it with
 * the kakalib_poster_not_match string.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * 没有匹配到海报
 */
public class KakaLibPosterNotMatchDialogFragment extends KaDialogFragment {

    public static KakaLibPosterNotMatchDialogFragment newInstance() {
        return new KakaLibPosterNotMatchDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_one_text_msg_dialog"), container, false);
        // The text view has the id named aaa in that layout.
        TextView textView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "aaa"));
        // setText with an int takes it as a string resource id, which is found by name here.
        textView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_poster_not_match"));
        return v;
    }
}
