/*
 * Hosts the bottom-tab home screen, swapping among news, video, tasks and profile fragments inside
 * content_layout by hiding the current one and adding or showing the next. Each fragment is
 * created on first use, kept in a field and tracked through currentFragment, which
 * initNewsFragment must set during initView before any switchFragment call can hide it. Tab clicks
 * and the "type" extra of onNewIntent both route to the show methods, and every tab but news
 * requires a login, opening WxLoginActivity otherwise. Leaving the news tab reports reading time
 * to TaskManager and stops the banner; returning to it reloads the news channel and restarts the
 * banner.
 */
package com.seltalia.gnews.ui.activitys

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.seltalia.gnews.R
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.manager.ShumeiManager
import com.seltalia.gnews.manager.CsjBannerManager
import com.seltalia.gnews.manager.NewsTimeManager
import com.seltalia.gnews.manager.TaskManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.fragment.MainVedioFragment
import com.seltalia.gnews.ui.fragment.MyFragment
import com.seltalia.gnews.ui.fragment.NewsFragment
import com.seltalia.gnews.ui.fragment.TasksFragment
import com.seltalia.gnews.ui.fragment.base.BaseFragment
import com.seltalia.oaid.MiitHelper
import lib.core.app.common.helper.ClickFilter
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 描述：主页
 */
class MainActivity : BaseActivity(), View.OnClickListener {
    // Each fragment is created on first selection and then reused, so switching back shows the
    // same instance.
    private var myFragment: BaseFragment? = null      //我的
    private var tasksFragment: BaseFragment? = null      //赚钱
    private var videoFragment: BaseFragment? = null      //多功能视频
    private var newsFragment: BaseFragment? = null      //新闻
    private var currentFragment: BaseFragment? = null    //显示的fragment

    private var lastBackPressTime: Long = 0              //记录上次点击返回键的时间
    private var lastReportedSeconds: Int = 0
    // Obtained in initView and cleared in onDestroy; onKeyDown calls it through ?. so the volume
    // keys change nothing once it is null.
    private var audioManager: AudioManager? = null



    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    // Without a call to super the bundle stays empty, so no view or fragment state is saved for a
    // recreated activity.
    override fun onSaveInstanceState(outState: Bundle) {}

    private fun reportNewsReadTime() {
        // Skips the report when ClickFilter flags tab_rl_one as clicked too quickly.
        if (ClickFilter.isFastClick(tab_rl_one)) {
            return
        }
        // lastReportedSeconds is reset to 0 after every report, so this really checks the seconds read
        // since the last report (reportReadTime restarts the stopwatch): at 12 seconds, 12 is reported.
        if (NewsTimeManager.getInstanceLazy().elapsedSeconds - lastReportedSeconds > 10) {
            lastReportedSeconds = NewsTimeManager.getInstanceLazy().elapsedSeconds
            TaskManager.getInstance().reportReadTime(lastReportedSeconds)
            lastReportedSeconds = 0
        }
    }

    /**
     * 切换Fragment
     *
     * @param manager
     * @param to            需要切换到的Fragment
     * @param fragmentName  需要切换到的Fragment得tag
     */
    private fun switchFragment(manager: FragmentManager, to: BaseFragment, fragmentName: String) {
        // Reselecting the visible fragment is a no-op; otherwise currentFragment must be non-null,
        // which initNewsFragment provides.
        if (currentFragment === to) {
            return
        }
        val transaction: FragmentTransaction = manager.beginTransaction()
        // A fragment is added under its tag only the first time; later switches only show it, so a
        // hidden fragment stays alive.
        if (!to.isAdded && manager.findFragmentByTag(fragmentName) == null) {
            transaction.hide(currentFragment!!).add(R.id.content_layout, to, fragmentName).commitAllowingStateLoss()
        } else {
            transaction.hide(currentFragment!!).show(to).commitAllowingStateLoss()
        }
        // Runs the commit at once, so the fragment is attached before currentFragment changes and
        // isAdded is already true on the next switch.
        supportFragmentManager.executePendingTransactions()
        currentFragment = to
    }

    private fun showMineFragment() {
        val userManager: UserManager = UserManager.getInstance()
        // Without a login nothing switches and no selection changes; the login screen opens
        // instead.
        if (!userManager.isLogin()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        //设置当前的分类
        AppConfig.currentTab = 3
        //显示我的页面
        if (null == myFragment) {
            myFragment = MyFragment()
        }
        switchFragment(supportFragmentManager, myFragment!!, "FRAGMENT_TAG_FIVE")
        //设置按钮的状态
        tab_iv_one.setSelected(false)
        tab_tv_one.setSelected(false)
        tab_iv_two.setSelected(false)
        tab_tv_two.setSelected(false)
        tab_iv_four.setSelected(false)
        tab_tv_four.setSelected(false)
        tab_iv_five.setSelected(true)
        tab_tv_five.setSelected(true)
    }

    /**
     * 初始化Fragment,第一次进入首页时使用
     */
    private fun initNewsFragment() {
        if (null == newsFragment) {
            newsFragment = NewsFragment()
        }
        // currentTab records the shown tab as an index: 0 news, 1 video, 2 tasks, 3 mine.
        AppConfig.currentTab = 0
        // Adds the news fragment directly, without a tag and without hiding anything, and makes it
        // currentFragment so later switchFragment calls have something to hide.
        if (!newsFragment!!.isAdded) {
            tab_iv_one.setSelected(true)
            tab_tv_one.setSelected(true)
            tab_iv_four.setSelected(false)
            tab_tv_four.setSelected(false)
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.content_layout, newsFragment!!).commitAllowingStateLoss()
            currentFragment = newsFragment
        }
    }


    override fun initView() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        ShumeiManager.getInstance().init()
        TaskManager.getInstance().init()

        //初始化Fragment
        initNewsFragment()

        //给按钮设置点击事件
        tab_rl_one.setOnClickListener(this)
        tab_rl_two.setOnClickListener(this)
        tab_rl_four.setOnClickListener(this)
        tab_rl_five.setOnClickListener(this)

        val userManager = UserManager.getInstance()
        // The risk report and the installed-app sync run only when a user id is present.
        if (!TextUtils.isEmpty(userManager.getUserId())) {
            TaskManager.getInstance().reportRisk("", "", 4)
            TaskManager.getInstance().syncTasks()
        }
        // Fetches the device identifier last; IdsCallback stores it in WenshuApplication.oaid when
        // MiitHelper delivers it, and any exception is printed and swallowed.
        initDeviceIds()
    }

    private fun initDeviceIds() {
        try {
            MiitHelper(IdsCallback).initDeviceIds(WenshuApplication.getContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Returning to news reloads its channel page when logged in and starts the banner with
            // argument 1.
            R.id.tab_rl_one -> {
                showNewsTab()
                reloadNewsFragment()
                CsjBannerManager.start(1)
            }
            //显示多功能视频页面
            R.id.tab_rl_two -> {
                // If the user is not logged in, showVideoTab only opens WxLoginActivity and
                // clearNewsIfLoggedIn does nothing, yet read time is still reported and the banner
                // stopped; the tasks and mine tabs behave the same way.
                showVideoTab()
                clearNewsIfLoggedIn()
                reportNewsReadTime()
                CsjBannerManager.stop()
            }
            //显示 任务大厅
            R.id.tab_rl_four -> {
                showTasksTab()
                clearNewsIfLoggedIn()
                reportNewsReadTime()
                CsjBannerManager.stop()
            }
            R.id.tab_rl_five -> {
                showMineFragment()
                clearNewsIfLoggedIn()
                reportNewsReadTime()
                CsjBannerManager.stop()
            }
        }
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        currentFragment = null
        audioManager = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val now = System.currentTimeMillis()
                // Two presses within 2000 ms exit: a press at 10000 shows the toast, one at 11500
                // (1500 ms later) exits, while one at 12500 (2500 ms later) shows the toast again
                // and restarts the window.
                if (now - lastBackPressTime < 2000) {
                    baseApplication.exitApp()
                } else {
                    showToast("再次点击退出${getString(R.string.app_name)}")
                    lastBackPressTime = now
                }
                true
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // Volume keys change the music stream with the system volume panel shown;
                // returning true stops the default key handling.
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
                )
                true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
                )
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (null == intent) {
            return
        }
        // The "type" extra picks a tab by the same tags switchFragment uses; unknown or missing
        // values leave the screen unchanged. Unlike onClick, this path does no news reload, no
        // read-time report and no banner change.
        val showType: String? = intent.getStringExtra("type")
        if (null != showType) {
            when (showType) {
                "FRAGMENT_TAG_ONE" -> {
                    showNewsTab()
                }
                "FRAGMENT_TAG_TWO" -> {
                    showVideoTab()
                }
                "FRAGMENT_TAG_FOUR" -> {
                    showTasksTab()
                }
                "FRAGMENT_TAG_FIVE" -> {
                    showMineFragment()
                }
                else -> {

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hideLoading()
    }

    fun showNewsTab() {
        AppConfig.currentTab = 0
        if (null == newsFragment) {
            newsFragment = NewsFragment()
        }
        switchFragment(supportFragmentManager, newsFragment!!, "FRAGMENT_TAG_ONE")
        // Only the chosen tab's icon and label are selected; every other pair is cleared, and the
        // other show methods follow the same pattern.
        tab_iv_one.setSelected(true)
        tab_tv_one.setSelected(true)
        tab_iv_two.setSelected(false)
        tab_tv_two.setSelected(false)
        tab_iv_four.setSelected(false)
        tab_tv_four.setSelected(false)
        tab_iv_five.setSelected(false)
        tab_tv_five.setSelected(false)
    }

    private fun clearNewsIfLoggedIn() {
        // newsFragment only ever holds a NewsFragment, so the cast succeeds; nothing happens
        // before the fragment exists or while logged out.
        if (UserManager.getInstance().isLogin() && (newsFragment != null)) {
            (newsFragment as NewsFragment).clearBrowser()
        }
    }

    fun showVideoTab() {
        //需要登陆
        if (!UserManager.getInstance().isLogin()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        AppConfig.currentTab = 1
         if (videoFragment == null) {
            videoFragment = MainVedioFragment()
        }
        switchFragment(supportFragmentManager, videoFragment!!, "FRAGMENT_TAG_TWO")
        tab_iv_one.setSelected(false)
        tab_tv_one.setSelected(false)
        tab_iv_two.setSelected(true)
        tab_tv_two.setSelected(true)
        tab_iv_four.setSelected(false)
        tab_tv_four.setSelected(false)
        tab_iv_five.setSelected(false)
        tab_tv_five.setSelected(false)
    }

    fun showTasksTab() {
        //需要登陆
        if (!UserManager.getInstance().isLogin()) {
            openActivity(WxLoginActivity::class.java)
            return
        }

        AppConfig.currentTab = 2
        //显示任务大厅
        if (tasksFragment == null) {
            tasksFragment = TasksFragment()
        }
        switchFragment(supportFragmentManager, tasksFragment!!, "FRAGMENT_TAG_FOUR")
        tab_iv_one.setSelected(false)
        tab_tv_one.setSelected(false)
        tab_iv_two.setSelected(false)
        tab_tv_two.setSelected(false)
        tab_iv_four.setSelected(true)
        tab_tv_four.setSelected(true)
        tab_iv_five.setSelected(false)
        tab_tv_five.setSelected(false)
    }

    fun reloadNewsFragment() {
        // Clears cookies before loading the channel URL; does nothing while logged out or before
        // the news fragment exists.
        if (UserManager.getInstance().isLogin() && (newsFragment != null)) {
            (newsFragment as NewsFragment).clearCookies()
            (newsFragment as NewsFragment).loadChannelUrl()
        }
    }

    fun refreshVideoFragment() {
        // Does nothing until the video tab has been opened once and its fragment created.
        if (videoFragment != null) {
            (videoFragment as MainVedioFragment).selectFirstTab()
        }
    }

}
