/*
 * Serializable data class with two mutable Int fields, both defaulting zero.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

data class RedbagBean(
    var coin: Int = 0,
    var di: Int = 0,
) : Serializable
