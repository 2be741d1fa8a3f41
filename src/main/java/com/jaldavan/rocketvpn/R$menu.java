/*
 * Holds the one menu resource ID, which a MenuInflater takes to build a menu.
 */
package com.jaldavan.rocketvpn;

public final class R$menu {
    public static final int menu = 2131558400;
}
