/*
 * Callback through which a tapped item reports its adapter position.
 */
package com.quavitix.whiteandgoldwallpaper;

/**
 * Told of a tap on the item at an adapter position.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
