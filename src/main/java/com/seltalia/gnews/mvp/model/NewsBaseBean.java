package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * News settings from common/newsBase. No caller reads its fields yet.
 */
public class NewsBaseBean implements Serializable {
}
