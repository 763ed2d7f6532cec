package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * Upgrade info from common/checkUpgrade.do. No caller reads its fields yet.
 */
public class Version implements Serializable {
}
