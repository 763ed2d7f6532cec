/*
 * Keeps a stored list of ad-installed packages. The constructor loads the list saved in
 * ConfigStore under "CoralPackageBean". addPackage appends an entry and writes the whole list back
 * under that key, and hasPackage scans it. All three work on the one packageList owned by the
 * lazily created instance, so an entry added with addPackage shows up in later hasPackage calls
 * without a reload.
 */
package com.seltalia.gnews.ad.download;

import com.google.gson.Gson;
import com.seltalia.gnews.ad.AdPackageInfo;
import com.seltalia.gnews.ad.CoralPackageBean;
import com.seltalia.gnews.utils.ConfigStore;
import com.seltalia.gnews.utils.LogUtil;

import java.util.ArrayList;
import java.util.Objects;

public class CoralPackageManager {

    private CoralPackageBean packageList;

    private static CoralPackageManager instance;

    private CoralPackageManager() {
        // If nothing is stored, an empty bean is used, so packageList is set once construction
        // ends; its inner list can still be null until the first addPackage.
        packageList = ConfigStore.getInstance().getObject("CoralPackageBean", CoralPackageBean.class);
        if (packageList == null) {
            packageList = new CoralPackageBean();
        }
    }

    public static CoralPackageManager getInstance() {
        if (instance == null) {
            LogUtil.debug("CoralPackageManage", "创建-CoralPackageManage");
            instance = new CoralPackageManager();
        }
        return instance;
    }

    /**
     * 新下载完安装好的包需要一起存到本地
     */
    public void addPackage(AdPackageInfo bean) {
        LogUtil.debug("CoralPackageManage", "本地添加安装的包 addPackage");
        if (bean == null) {
            LogUtil.debug("CoralPackageManage", "本地添加安装的包 失败 原因:bean == null ");
            return;
        }
        if (packageList.getListBean() == null) {
            packageList.setListBean(new ArrayList<>());
        }
        // No duplicate check is made, so adding the same info twice stores two entries, and
        // hasPackage still matches either one.
        packageList.getListBean().add(bean);
        LogUtil.debug("CoralPackageManage", "本地添加安装的包成功 bean：" + new Gson().toJson(bean));
        // The whole bean is written back on each add, so the stored copy holds every entry added
        // up to now.
        ConfigStore.getInstance().putObject("CoralPackageBean", packageList);
    }

    /**
     * 查询包是否是本地安装过的
     */
    public boolean hasPackage(String packageId,String name,String description) {
        LogUtil.debug("CoralPackageManage", "查询本地安装的包 ackageId=" + packageId + "__name=" + name + "___description=" + description);
        // After construction only the inner list can be null, and that case means nothing was ever
        // added, so the result is false.
        if (packageList == null || packageList.getListBean() == null) {
            LogUtil.debug("CoralPackageManage", "查询本地安装的包 当前本地还没有下载过应用");
            return false;
        }
        // The package id must match; then a match on name or on description is enough, and
        // Objects.equals counts two nulls as equal.
        for (AdPackageInfo item : packageList.getListBean()) {
            if (Objects.equals(item.getPackageName(), packageId) && (Objects.equals(item.getTitle(), name) ||
                    Objects.equals(item.getDescription(), description))) {
                LogUtil.debug("CoralPackageManage", "Objects.equals(item.getName(), name) ||\n" +
                        "                    Objects.equals(item.getDescription(), description) 本地存在");
                return true;
            }
        }
        LogUtil.debug("CoralPackageManage", "查询本地安装的包 当前本地没有");
        return false;
    }
}
