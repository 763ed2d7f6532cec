// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): the events of one ad
// request. The boolean hooks return false ("not handled, let the SDK go on").
package com.tz.sdk.coral.callback;

import com.tz.sdk.coral.ad.CoralAD;
import com.tz.sdk.coral.callback.h5.DownloadProcess;
import com.tz.sdk.coral.task.RewardTask;
import com.tz.sdk.core.ad.ADError;

import java.util.List;

public class CoralADListener {

    public boolean onTaskAvailable(RewardTask task) {
        return false;
    }

    public boolean onTaskNotAvailable(int systemCode, ADError error) {
        return false;
    }

    public boolean openH5(CoralAD ad, String url) {
        return false;
    }

    public boolean onAdShow(CoralAD ad) {
        return false;
    }

    public boolean onAdClicked(CoralAD ad) {
        return false;
    }

    public boolean download(DownloadProcess process) {
        return false;
    }

    public boolean onAppDownloading(CoralAD ad, String manager) {
        return false;
    }

    public boolean onAppDownloaded(CoralAD ad, String manager, String channelID) {
        return false;
    }

    public boolean onAppInstalled(CoralAD ad, String manager, String channelID) {
        return false;
    }

    public boolean onAppActivated(CoralAD ad, String activationLogUrl, String manager) {
        return false;
    }

    public void onAdFailed(ADError error) {
    }

    public void onAdLoaded(List<CoralAD> ads) {
    }
}
