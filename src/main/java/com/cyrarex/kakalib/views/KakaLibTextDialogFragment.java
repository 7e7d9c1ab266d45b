/*
 * Shows one piece of text in a dialog, with an optional color and size set by the caller.
 * setTextColor and setTextSize only store fields, so they affect the view only if called before
 * onCreateView runs. Each value is applied only when it differs from its unset default.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * 显示一段文本
 *
 */
public class KakaLibTextDialogFragment extends KaDialogFragment {


    /**
     * Neither this field nor textSize is put in the arguments bundle, so a value set here is lost
     * if the system recreates the fragment.
     */
    private int textColor;
    private int textSize;

    /**
     * 供外部设置字体颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 供外部设置字体大小
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }




    /**
     * 创建实例
     */
    public static KakaLibTextDialogFragment newInstance(String text) {
        KakaLibTextDialogFragment dialogFragment = new KakaLibTextDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Text", text);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set only by newInstance; the text is applied after color and size, and their order does
        // not change the result.
        String text = getArguments().getString("Text");


        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_one_text_msg_dialog", 2130903059), container, false);

        TextView textView = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "aaa", 2131361876));

        // 不透明颜色的ARGB值为负数，0表示未设置
        if(textColor != 0){
            textView.setTextColor(textColor);
        }

        // Zero or a negative value keeps the layout's own size; a positive value goes to
        // TextView.setTextSize, which reads it in scaled pixels.
        if(textSize > 0){
            textView.setTextSize(textSize);
        }

        textView.setText(text);
        return v;
    }




}
