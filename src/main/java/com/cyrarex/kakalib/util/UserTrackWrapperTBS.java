/*
 * Forwards tracking calls to the TBS statistics library. Each method first checks
 * KaKaLibConfig.needUserTrack at call time and does nothing when it is false. Most methods add
 * UT_SDK_PRE in front of page and control names; searchWord and onKeyBack do not. The create,
 * enter, leave and destroy calls follow the activity lifecycle, in the order the interface sets
 * out.
 */
package com.cyrarex.kakalib.util;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * 为开发者适配的tbs打点方案
 */
public class UserTrackWrapperTBS implements UserTrackWrapperABS {

    public void onCreatePage(String pagename) {
        if (KaKaLibConfig.needUserTrack) {
            // For example, the page "Main" is reported as "FEScan_Main".
            TBS.Page.create(UT_SDK_PRE + pagename);

        }
    }

    public void onResumePage(String pagename) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Page.enter(UT_SDK_PRE + pagename);

        }
    }

    public void onPausePage(String pagename) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Page.leave(UT_SDK_PRE + pagename);
        }
    }

    public void onDestroyPage(String pagename) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Page.destroy(UT_SDK_PRE + pagename);
        }
    }

    public void onKeyBack() {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Page.goBack();
        }
    }

    public void onButtonClick(String buttonName) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Page.ctrlClicked(CT.Button, UT_SDK_PRE + buttonName);
        }
    }

    /**
     * The first argument is taken as the page and the second as the button, and both get the
     * prefix.
     */
    public void onButtonClick(String pagename, String buttonName) {
        if (KaKaLibConfig.needUserTrack) {
        	KakaLibLog.Logi("TAG", "KaKaLibConfig.needUserTrack="+KaKaLibConfig.needUserTrack);
            TBS.Adv.ctrlClicked(UT_SDK_PRE + pagename, CT.Button, UT_SDK_PRE + buttonName);
        }
    }

    public void onImageClick(String buttonName) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Page.ctrlClicked(CT.Image, UT_SDK_PRE + buttonName);
        }
    }

    public void onFocus(String buttonName) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Page.ctrlClicked(CT.Text, UT_SDK_PRE + buttonName);

        }
    }

    public void onDialogClick(String buttonName) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Page.ctrlClicked(CT.Dialog, UT_SDK_PRE + buttonName);
        }

    }

    public void updateLoginUser(String username) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.updateUserAccount(UT_SDK_PRE + username);
        }
    }

    /**
     * The keyword is not prefixed. It is sent as the attribute "search_keyword=<keyword>" under
     * the fixed control name "SearchKeywords".
     */
    public void searchWord(String keywords) {
        if (KaKaLibConfig.needUserTrack) {
            String attributes = "search_keyword="+ keywords;
            TBS.Adv.ctrlClicked(CT.Button, "SearchKeywords", attributes);
        }
    }

    public void onItemClick(String btnName, int value) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Page.itemSelected(CT.List, UT_SDK_PRE + btnName, value);
        }
        

    }

    public void commitEvent2001(String pageName, int time) {
        if (KaKaLibConfig.needUserTrack) {
            // Uses the fixed event ID 2001 with empty middle arguments, and passes time as the
            // last value.
            TBS.Ext.commitEvent(UT_SDK_PRE + pageName, 2001, "", "", time);
        }

    }

    public void commitEvent(String pageName, int key,int time) {
        if (KaKaLibConfig.needUserTrack) {
            TBS.Ext.commitEvent(UT_SDK_PRE + pageName, key, "", "", time);
        }
    }

    public void destory() {
        if (KaKaLibConfig.needUserTrack) {
            // When tracking is turned off, the library is not uninitialized here.
            TBS.uninit();
        }
    }

    public void commitEvent(String pageName, String value) {
    	if(KaKaLibConfig.needUserTrack) {
    		// Uses SDKEventId (61007), and the value is sent as an attribute string after three
    		// empty arguments.
    		TBS.Ext.commitEvent(UT_SDK_PRE + pageName, SDKEventId,"","","","vaule="+value);
    	}
    }
}
