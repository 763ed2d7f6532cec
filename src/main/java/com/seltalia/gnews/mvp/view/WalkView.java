/*
 * Screen contract that shows a WalkBean and updates the shown count from an int named coin.
 */
package com.seltalia.gnews.mvp.view;

import com.seltalia.gnews.mvp.model.WalkBean;

public interface WalkView extends BaseView {

    void showWalk(WalkBean walkBean);

    void updateWalkCount(int coin);

}
