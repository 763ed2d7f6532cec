package com.seltalia.gnews.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.androidkun.xtablayout.XTabLayout
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.fragment.base.BaseFragment

/**
 * 主页 - 视频
 *
 */
class MainVedioFragment : BaseFragment(), XTabLayout.d_2 {


    override fun getLayoutId(): Int {
        return R.layout.fragment_main_mainvedio
    }

    private var shortVedioFragment: Fragment? = null
    private var smallVedioFragment :Fragment? = null

    private var currentFragment: Fragment? = null
    private var currentTab = 0

    override fun initData() {
        initView()
    }

    private fun initView() {
        if (shortVedioFragment == null) {
            shortVedioFragment = ShortVedioFragment()
        }
    if (!shortVedioFragment!!.isAdded) {
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, shortVedioFragment!!)
                .commitAllowingStateLoss()
            currentFragment = shortVedioFragment
        }
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).setxTabDisplayNum(2)

        val tab1 = requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).T()
        tab1.s("")
        val tab2 = requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).T()
        tab2.s("")
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).F(tab1)
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).F(tab2)
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).E(this)
    }

    private fun switchFragment(fragmentManager: FragmentManager, targetFragment: Fragment, tag: String) {
        if (currentFragment == targetFragment) {
            return
        }
        val transaction = fragmentManager.beginTransaction()
        if (!targetFragment.isAdded && fragmentManager.findFragmentByTag(tag) == null) {
            transaction.hide(currentFragment!!).add(R.id.fragment_container, targetFragment, tag)
                .commitAllowingStateLoss()
        } else {
            transaction.hide(currentFragment!!).show(targetFragment)
                .commitAllowingStateLoss()
        }
        currentFragment = targetFragment
    }

    override fun L(tab: XTabLayout.g_2) {
    }

    override fun J(tab: XTabLayout.g_2) {
        when(tab.j()){
            0 ->{
                if (this.shortVedioFragment == null) {
                    this.shortVedioFragment = ShortVedioFragment()
                }
                this.switchFragment(getChildFragmentManager(),
                    this.shortVedioFragment!!, "FRAGMENT_TAG_SHORT_VEDIO")
            }
            1 ->{
                if (this.smallVedioFragment == null) {
                    this.smallVedioFragment = DrawFeedFragment()
                }
                this.switchFragment(getChildFragmentManager(),
                    this.smallVedioFragment!!, "FRAGMENT_TAG_SMALL_VEDIO")
            }
        }
        this.currentTab = tab.j()
    }

    override fun Y(tab: XTabLayout.g_2) {
    }

    fun selectFirstTab(){
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).S(0)?.n()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if(this.currentTab == 1){
            this.smallVedioFragment?.onHiddenChanged(hidden)
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
