/*
 * Plain data holder that the cplDetail answer's data is parsed into. Screenshot carries the
 * settings passed on as extras to the upload page. Its samples list travels as a Parcelable list
 * extra, which is why UploadScreenshotBean implements Parcelable.
 */
package com.obrevel.sdk.cpl_task;

import java.util.ArrayList;

/** Detail of a CPL (play-game) task and the screenshots it asks for. */
public class CplTaskDetailBean {

    public String icon;
    public String title;
    public String subtitle;
    public String reward;
    /** HTML description of the task. */
    public String introduce;
    /** The screenshot step, or null when the task asks for none (any more). */
    public Screenshot screenshot;

    public static class Screenshot {
        public String task_id;
        public int sub_task_main_id;
        public int request_number;
        public boolean need_game_account;
        public boolean need_game_id;
        public boolean need_game_order_number;
        public boolean need_mobile;
        public String success_main_title;
        public String success_sub_title;
        public ArrayList<UploadScreenshotBean> samples;
    }
}
