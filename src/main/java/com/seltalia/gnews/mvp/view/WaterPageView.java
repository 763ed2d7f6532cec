/*
 * Adds to BaseView one call for the whole page state and one that carries a coin amount.
 */
package com.seltalia.gnews.mvp.view;

import com.seltalia.gnews.mvp.model.WaterBean;

public interface WaterPageView extends BaseView {

    void showWater(WaterBean waterBean);

    void updateWaterCount(int coin);
}
