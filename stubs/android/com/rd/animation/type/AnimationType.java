// Replacement for the open-source PageIndicatorView (com.romandanylyk:pageindicatorview): its animation
// types, with only the ones the project names. Not served by any registry here.
package com.rd.animation.type;

public enum AnimationType {
    THIN_WORM
}
