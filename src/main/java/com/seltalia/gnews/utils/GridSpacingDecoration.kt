package com.seltalia.gnews.utils

/**
 * Even gaps in a grid of [spanCount] columns: [hSpacing] dp between columns and [vSpacing] dp
 * between rows, none on the outer edges.
 */
class GridSpacingDecoration(spanCount: Int, hSpacing: Float, vSpacing: Float) :
    SpaceItemDecoration(spanCount, dp2px(hSpacing), dp2px(vSpacing))
