/*
 * Shows a dialog with the title of a scanned product that the lookup did not find. The title comes
 * from the arguments bundle that newInstance fills. onCreate records the creation time, and
 * onDestroy reports the elapsed milliseconds under a fixed page name through the user-tracking
 * wrapper, so the report covers the fragment's whole lifetime.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

/**
 * 没有找到条码信息
 */
public class KakaLibProductNotInServerErrorDialogFragment extends KaDialogFragment {
    private String pageName = "huoyansdk_barcode_nosearch";
    /**
     * Set in onCreate and read only in onDestroy, where it is subtracted from the leave time.
     */
    private long createTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long leaveTime = System.currentTimeMillis();
        // The millisecond difference is narrowed to int before it is reported; for example, a
        // creation stamp of 1000 and a leave time of 4500 report 3500.
        UserTrackHelper.getUserTrackWrapper().commitEvent2001(pageName, (int) (leaveTime - createTime));
    }

    /**
     * 创建实例
     */
    public static KakaLibProductNotInServerErrorDialogFragment newInstance(String title, String productCode) {
        KakaLibProductNotInServerErrorDialogFragment dialogFragment = new KakaLibProductNotInServerErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("productCode", productCode);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the key that newInstance wrote; a fragment built without newInstance has no
        // arguments bundle to read from.
        String title = getArguments().getString("Title");

        View v = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_not_in_server_dialog", 2130903065), container, false);


        TextView textViewProductTitle = (TextView) v.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductTitle", 2131361885));
        textViewProductTitle.setText(title);

        return v;
    }
}
