/*
 * Builds a dialog showing a scanned product from the ProductInfo stored in the arguments.
 * onCreateView fills in the title and shows each price row only when its price is above zero. It
 * always hides the online price hint and loads the picture through the image binder when one was
 * set. The binder is an ordinary field, so it must be set before the view is created, and it is
 * null again in a fragment rebuilt from saved state.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.taobao.imagebinder.ImageBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * 扫码得到的商品：标题、图片、线下价与网购最低价
 */
public class KakaLibProductDialogFragment extends KaDialogFragment {

    /**
     * Optional. Without it, or without a picture URL, the default goods icon is shown.
     */
    private ImageBinder mImageBinder;

    public void setImageBinder(ImageBinder imageBinder) {
        mImageBinder = imageBinder;
    }

    /**
     * The product travels in the arguments; the raw reply is not needed to show it.
     */
    public static KakaLibProductDialogFragment newInstance(ProductInfo productInfo, String json) {
        KakaLibProductDialogFragment f = new KakaLibProductDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", productInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProductInfo productInfo = (ProductInfo) getArguments().getSerializable("product");
        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_4_taobao_info_dialog"), container, false);

        String title = productInfo.getTitle();
        ((TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dialog_product_title")))
                .setText(TextUtils.isEmpty(title) ? productInfo.getKeyword() : title);

        // A price whose getter throws stays 0, and so its row is hidden.
        float offline = 0, online = 0;
        try {
            offline = productInfo.getOffLinePrice();
        } catch (Exception e) {
        }
        try {
            online = productInfo.getOnLinePrice();
        } catch (Exception e) {
        }
        showPrice(v, "offlinepricecontainer", "product_offline_price", offline);
        showPrice(v, "onlinepricecontainer", "product_online_price", online);
        v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price_hint")).setVisibility(View.GONE);

        ImageView imgView = (ImageView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_loadingImageView"));
        String pic = productInfo.getPic();
        if (!TextUtils.isEmpty(pic) && mImageBinder != null) {
            mImageBinder.setImageDrawable(pic, imgView);
        } else {
            imgView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_goods_icon"));
        }
        return v;
    }

    /**
     * A price of 0 or below hides its row.
     */
    private void showPrice(View v, String containerName, String priceName, float price) {
        View priceContainer = v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), containerName));
        if (price > 0) {
            ((TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), priceName))).setText("￥" + price);
            priceContainer.setVisibility(View.VISIBLE);
        } else {
            priceContainer.setVisibility(View.GONE);
        }
    }
}
