/*
 * Shows one of two child fragments in a shared container and switches between them with a two-tab
 * XTabLayout. initView reuses the first child by tag or creates it, adds it if needed, then builds
 * the tabs and registers this fragment as their listener. A tab selection resolves the matching
 * child and passes it to switchFragment, which hides the current child and then adds or shows the
 * target. currentFragment and currentTab carry that state between calls, and onHiddenChanged uses
 * currentTab to forward hidden changes to the second child.
 */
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
class MainVedioFragment : BaseFragment(), XTabLayout.OnTabSelectedListener {


    override fun getLayoutId(): Int {
        return R.layout.fragment_main_mainvedio
    }

    /**
     * Both children are kept for the fragment's lifetime so that switching reuses the same
     * instances. The first is resolved in initView and the second on its first tab selection.
     */
    private var shortVedioFragment: Fragment? = null
    private var smallVedioFragment :Fragment? = null

    /**
     * switchFragment hides this child on every switch, so it must be set before any tab callback;
     * initView sets it to the first child.
     */
    private var currentFragment: Fragment? = null
    private var currentTab = 0

    override fun initData() {
        initView()
    }

    private fun initView() {
        if (shortVedioFragment == null) {
            // A tag lookup first picks up a child that the child FragmentManager restored, so a
            // second copy is not created.
            shortVedioFragment = childFragmentManager.findFragmentByTag("FRAGMENT_TAG_SHORT_VEDIO") ?: ShortVedioFragment()
        }
        currentFragment = shortVedioFragment
    if (!shortVedioFragment!!.isAdded) {
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, shortVedioFragment!!, "FRAGMENT_TAG_SHORT_VEDIO")
                .commitAllowingStateLoss()
        }
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).setxTabDisplayNum(2)

        val tab1 = requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).newTab()
        tab1.setText("")
        val tab2 = requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).newTab()
        tab2.setText("")
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).addTab(tab1)
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).addTab(tab2)
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).addOnTabSelectedListener(this)
    }

    /**
     * The method returns early when the target is already current. Otherwise a single transaction
     * hides the current child and either adds the target under its tag, on first use, or shows it.
     * Example: tab 1 first adds the second child, and going back to tab 0 only shows the first
     * child because it is already added.
     */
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

    override fun onTabUnselected(tab: XTabLayout.Tab) {
    }

    override fun onTabSelected(tab: XTabLayout.Tab) {
        when(tab.position){
            0 ->{
                if (this.shortVedioFragment == null) {
                    this.shortVedioFragment = ShortVedioFragment()
                }
                this.switchFragment(getChildFragmentManager(),
                    this.shortVedioFragment!!, "FRAGMENT_TAG_SHORT_VEDIO")
            }
            1 ->{
                if (this.smallVedioFragment == null) {
                    this.smallVedioFragment = getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_SMALL_VEDIO") ?: DrawFeedFragment()
                }
                this.switchFragment(getChildFragmentManager(),
                    this.smallVedioFragment!!, "FRAGMENT_TAG_SMALL_VEDIO")
            }
        }
        // This is stored after the switch so that onHiddenChanged knows which child is visible.
        this.currentTab = tab.position
    }

    override fun onTabReselected(tab: XTabLayout.Tab) {
    }

    /**
     * Selecting tab 0 goes through onTabSelected, which switches the container back to the first
     * child when another tab was selected.
     */
    fun selectFirstTab(){
        requireView().findViewById<XTabLayout>(R.id.xtFragmentVedio).getTabAt(0)?.select()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Hiding this parent does not set the children's own hidden flags, so the change is passed
        // on by hand, and only to the second child while its tab is current.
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
