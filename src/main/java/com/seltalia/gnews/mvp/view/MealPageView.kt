/*
 * Adds one method to BaseView, so a meal screen also has every shared BaseView method.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.MealBean

/**
 * UI callback that receives a MealBean to display on screen.
 */
interface MealPageView : BaseView {
    fun showMeal(meal: MealBean)
}
