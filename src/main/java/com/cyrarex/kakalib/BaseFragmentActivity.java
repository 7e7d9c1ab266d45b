/*
 * Reports each page lifecycle step (create, resume, pause, destroy) to the wrapper from
 * UserTrackHelper under a page name that a subclass supplies. A subclass must call setPageName
 * before super.onCreate, or the create report is skipped. A null or empty name turns off all four
 * reports.
 */
package com.cyrarex.kakalib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cyrarex.kakalib.util.UserTrackHelper;

public abstract class BaseFragmentActivity extends FragmentActivity {

    private String pageName;

    /**
     * Set this before super.onCreate, because the name is only read when each lifecycle callback
     * runs.
     */
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!TextUtils.isEmpty(pageName)) {
            UserTrackHelper.getUserTrackWrapper().onCreatePage(pageName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(pageName)) {
            UserTrackHelper.getUserTrackWrapper().onResumePage(pageName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!TextUtils.isEmpty(pageName)) {
            UserTrackHelper.getUserTrackWrapper().onPausePage(pageName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!TextUtils.isEmpty(pageName)) {
            UserTrackHelper.getUserTrackWrapper().onDestroyPage(pageName);
        }
    }
}
