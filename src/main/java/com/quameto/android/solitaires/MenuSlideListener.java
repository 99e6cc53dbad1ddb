/*
 * Callback interface with a single method taking a float slide offset.
 */
package com.quameto.android.solitaires;

interface MenuSlideListener {
    void onMenuSlide( float slideOffset);
}
