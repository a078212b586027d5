package com.ti.eps.navnet;

/**
 * Screen callback, named by the harness only.
 */
public interface ScreenCallbackListener {
    /**
     * length is a box, so the listener can change it for its caller.
     */
    public int screenCallback(Rectangle rect, String screenData, IntegerBox length);
}
