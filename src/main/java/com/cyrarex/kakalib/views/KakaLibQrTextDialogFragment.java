/*
 * Shows arbitrary scanned text in a dialog with a copy-to-clipboard button. newInstance stores the
 * text in the arguments, and onCreateView reads it into mText, fills the content view and wires
 * the copy button. At click time the copy listener reads mText and shows a success or failure
 * toast depending on the boolean returned by the copy call. The fragment's own onClick does
 * nothing.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;

/**
 * 用于展示任意文本
 */
public class KakaLibQrTextDialogFragment extends KaDialogFragment implements View.OnClickListener {

    private String mText;

    /**
     * 创建实例
     */
    public static KakaLibQrTextDialogFragment newInstance(String text) {
        KakaLibQrTextDialogFragment f = new KakaLibQrTextDialogFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        f.setArguments(args);
        return f;
    }

    /**
     * fragment创建 view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because the copy listener reads it later, when it is clicked.
        mText = getArguments().getString("text");
        View v = inflater
                .inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_qr_text_result", 2130903048), container, false);

        ImageView qrTypeImg = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_product_img", 2131361823));
        qrTypeImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_text_icon", 2130837592));

        TextView qrContent = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_content", 2131361825));
        // The content view is filled through a utility call rather than a plain setText, so any
        // change to how the text appears is decided there.
        KaKaLibUtils.setTextViewFilterUrl(getActivity(), qrContent, mText);


        ImageButton qrTextCopy = (ImageButton) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_text_copy", 2131361826));
        qrTextCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toast choice depends only on the boolean returned by the copy call.
                if (KaKaLibUtils.copyTextToClipboard(getActivity(), mText)) {
                    ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyed", 2131165201));
                } else {
                    ToastUtil.toastShortMsg(getActivity(), KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_copyError", 2131165202));
                }

            }
        });


        return v;
    }


    /**
     * Left empty, so clicks routed to the fragment itself do nothing; the copy button has its own
     * listener.
     */
    @Override
    public void onClick(View v) {

    }

}
