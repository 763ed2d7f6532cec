/*
 * A FileProvider subclass with no added behaviour.
 */
package com.seltalia.gnews.utils

import androidx.core.content.FileProvider

class GDTFileProvider : FileProvider()
