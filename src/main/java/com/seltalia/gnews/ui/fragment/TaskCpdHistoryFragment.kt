/*
 * Lists app trial tasks and moves each through numbered states as the user tries the apps.
 * setupView attaches TaskPresenter, builds the list and asks for data. showTaskCpd rebuilds
 * taskList from the response and stores needSeconds, loadTaskList drops tasks whose app is
 * missing, and updateTaskView redraws. Taps are handled in onItemChildClick according to the
 * tapped task's state. On each resume, checkTaskState asks AppTryPlayManager whether the selected
 * app was used long enough and sets that task to 2 or 4. awarded and needSeconds are shared by
 * these steps.
 */
package com.seltalia.gnews.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltalia.gnews.R
import com.seltalia.gnews.config.AppSwitchConfig
import com.seltalia.gnews.presenter.TaskPresenter
import com.seltalia.gnews.mvp.view.TaskCpdView
import com.seltalia.gnews.adapter.listener.OnItemChildClickListener
import com.seltalia.gnews.adapter.TaskHistoryAdapter
import com.seltalia.gnews.manager.AppTryPlayManager
import com.seltalia.gnews.mvp.model.TaskCpdBean
import com.seltalia.gnews.mvp.model.TzTaskBean
import com.seltalia.gnews.ui.activitys.AwardActivity
import com.seltalia.gnews.ui.fragment.base.BaseListFragment
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.PackageUtils
import com.seltalia.gnews.utils.async.AsyncTaskRunner
import com.seltalia.gnews.utils.async.BackgroundTask
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_task.*

class TaskCpdHistoryFragment : BaseListFragment(), TaskCpdView,
    OnRefreshListener, OnItemChildClickListener {

    // Attached in setupView and detached in onDestroyView.
    private val taskCpdHistoryPresenter: TaskPresenter by lazy { TaskPresenter() }
    private val taskList: MutableList<TzTaskBean> = ArrayList()
    private var taskAdapter: TaskHistoryAdapter? = null
    // Stays -1 until the first showTaskCpd, and onResume skips checkTaskState while it is -1.
    private var needSeconds = -1

    // Keeps only the tasks whose app is installed on the device
    private fun loadTaskList() {
        // Install checks run off the main thread. taskList is only modified again in
        // doInUIThread, on the UI thread.
        AsyncTaskRunner.execute(object : BackgroundTask<List<TzTaskBean>>() {
            override fun doInIOThread() {
                val list = ArrayList<TzTaskBean>()
                for (i in taskList.indices) {
                    if (AppSwitchConfig.getInstance()
                            .isInstalled(taskList[i].currentPkgName)
                    ) {
                        list.add(taskList[i])
                    }
                }
                // The filtered list is handed to doInUIThread through t.
                t = list
            }

            override fun doInUIThread() {
                // Refilled in place, because taskList is the val handed to
                // TaskHistoryAdapter.
                taskList.clear()
                taskList.addAll(t)
                updateTaskView()
            }
        })
    }

    // Set on the first award from the 5-second path, so later resumes do not open AwardActivity
    // again; nothing in this file resets it.
    private var awarded = false
    private fun requestTaskList() {
        taskCpdHistoryPresenter.loadTaskCpd()
    }

    private fun updateTaskView() {
        hideLoading()
        srl_task.finishRefresh()
        // The adapter receives needSeconds as exTime before it redraws.
        taskAdapter?.exTime = needSeconds
        taskAdapter?.notifyDataSetChanged()
        // The empty image shows when the response or the install filter leaves no tasks.
        if (taskList.size == 0) {
            iv_empty.visibility = View.VISIBLE
        } else {
            iv_empty.visibility = View.GONE
        }
    }

    private fun checkTaskState() {
        taskAdapter?.let {
            // Works on the adapter's selected row; an index outside taskList throws and is caught
            // in onResume.
            val position = it.selectedPosition
            if (taskList[position].state == 3) return
            val pkgName = taskList[position].currentPkgName
            if (pkgName == null) {
                return
            }
            // With needSeconds 0 the task is set to 2 here, but the check below still runs, and
            // its result decides the final state.
            if (needSeconds == 0) {
                taskList[position].state = 2
                it.notifyItemChanged(position)
            }
            // Example with needSeconds = 30: if the trial is allowed for 30, the task becomes 2.
            // Otherwise, if it is allowed for 5, the task becomes 4 and the first such case opens
            // AwardActivity with 0 coins. If neither holds, it becomes 4 without an award.
            if (AppTryPlayManager.isTrialAllowed(pkgName, needSeconds)) {
                taskList[position].state = 2
                it.notifyItemChanged(position)
            } else {
                if (AppTryPlayManager.isTrialAllowed(pkgName, 5)) {
                    if (awarded) return
                    awarded = true
                    taskList[position].state = 4
                    it.notifyItemChanged(it.selectedPosition)
                    val bundle = Bundle()
                    bundle.putInt("main_cur_coin", 0)
                    bundle.putString("main_carrier_type", "CPD_USEAPP")
                    openActivity(AwardActivity::class.java, bundle)
                } else {
                    taskList[position].state = 4
                    it.notifyItemChanged(it.selectedPosition)
                }
            }
        }

    }

    private fun initListener() {
        srl_task.setOnRefreshListener(this)
    }

    private fun initView() {
        val layoutManager = LinearLayoutManager(activity)
        recy_task.layoutManager = layoutManager

        // activity!! throws when the fragment is detached; setupView runs while it is attached.
        taskAdapter = TaskHistoryAdapter(taskList, activity!!)
        recy_task.adapter = taskAdapter
        taskAdapter?.setOnItemChildClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_task
    }

    override fun initData() {

    }

    override fun setupView() {
        super.setupView()
        taskCpdHistoryPresenter.attachView(this)
        initView()
        initListener()
        requestTaskList()

    }

    // Pull-to-refresh refetches, and the spinner is closed in updateTaskView.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestTaskList()

    }

    // Redraws with the current list, which also ends the loading state and the refresh.
    override fun onTaskCpdDone() {
        updateTaskView()
    }

    override fun onDestroyView() {
        taskCpdHistoryPresenter.detachView()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()

        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        // Any exception from checkTaskState, such as a stale index, is printed and logged, not
        // thrown.
        try {
            if (needSeconds == -1) return
            checkTaskState()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.log(Unit)
        }
    }

    override fun onItemChildClick(view: View?, position: Int) {

        // Branches 1 and 4 read the adapter's selectedPosition row, while branch 2 uses the tapped
        // position.
        when (taskList[position].state) {
            1 -> {
                // State 1 needs usage access; without it a dialog is shown and nothing else
                // happens.
                if (!PackageUtils.hasUsageAccess()) {
                    AppTryPlayManager.showUsageRecordDialog(requireActivity())
                    return
                }
                taskAdapter?.let {
                    val pkgName = taskList[it.selectedPosition].currentPkgName
                    if (pkgName == null) {
                        showToast("任务异常，请重试~")
                        // A task with no package name is marked 3, which is the state branch 3
                        // reports as done.
                        taskList[it.selectedPosition].state = 3
                        it.notifyItemChanged(it.selectedPosition)
                        return
                    }
                    if (!PackageUtils.isInstalled(activity!!, pkgName)) {
                        showToast("未找到当前APP、可能被卸载，请重试~")
                        taskList[it.selectedPosition].state = 3
                        it.notifyItemChanged(it.selectedPosition)
                    } else {
                        // Opens usage settings for the app; returning to this screen triggers
                        // onResume and checkTaskState.
                        AppTryPlayManager.openUsageRecordSettings(pkgName)
                    }
                }
            }
            2 -> {
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", taskList[position].coin)
                taskAdapter?.let {
                    // The carrier type is added only when an adapter exists.
                    bundle.putString("main_carrier_type", "CPD_USEAPP")
                }

                bundle.putString("main_extra_id", taskList[position].aid)
                openActivity(AwardActivity::class.java, bundle)
                // The task is set to 3 after AwardActivity is started, so a second tap only shows
                // the toast.
                taskList[position].state = 3
                taskAdapter?.notifyDataSetChanged()
            }
            3 -> {
                showToast("当前任务已完成，试试其他任务吧！")
            }
            // Handled like state 1 but without the usage-access check.
            4 -> {
                taskAdapter?.let {
                    val pkgName = taskList[it.selectedPosition].currentPkgName
                    if (pkgName == null) {
                        showToast("任务异常，请重试~")
                        taskList[it.selectedPosition].state = 3
                        it.notifyItemChanged(it.selectedPosition)
                        return
                    }
                    if (!PackageUtils.isInstalled(activity!!, pkgName)) {
                        showToast("未找到当前APP、可能被卸载，请重试~")
                        taskList[it.selectedPosition].state = 3
                        it.notifyItemChanged(it.selectedPosition)
                    } else {
                        AppTryPlayManager.openUsageRecordSettings(pkgName)
                    }
                }
            }
        }
    }

    // Every response replaces the list with new TzTaskBean objects, so states set on earlier
    // objects are dropped on each refresh.
    override fun showTaskCpd(taskCpdBean: TaskCpdBean) {
        taskList.clear()
        needSeconds = taskCpdBean.needSeconds
        for (element in taskCpdBean.list) {
            taskList.add(
                TzTaskBean(
                    element.icon,
                    element.name, element.coin, 1, element.pkg, element.aid
                )
            )
        }
        loadTaskList()
    }

}
