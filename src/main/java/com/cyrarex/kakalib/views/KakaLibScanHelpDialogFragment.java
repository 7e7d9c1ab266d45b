/*
 * Shows a static scan-help layout with no arguments and no state: newInstance only constructs the
 * fragment, onCreateView inflates the help layout, and the empty onClick ignores clicks routed to
 * it.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * 扫码帮助
 */
public class KakaLibScanHelpDialogFragment extends KaDialogFragment {


    /**
     * 创建实例
     */
    public static KakaLibScanHelpDialogFragment newInstance() {
        return new KakaLibScanHelpDialogFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_scan_help_dialog", 2130903068), container, false);
    }



    @Override
    public void onClick(View v) {

    }
}
