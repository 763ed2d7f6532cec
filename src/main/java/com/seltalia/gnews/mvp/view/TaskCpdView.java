/*
 * Screen contract that shows a TaskCpdBean and is told when that task is done.
 */
package com.seltalia.gnews.mvp.view;

import com.seltalia.gnews.mvp.model.TaskCpdBean;

public interface TaskCpdView extends BaseView {

    void showTaskCpd(TaskCpdBean taskCpdBean);

    void onTaskCpdDone();

}
