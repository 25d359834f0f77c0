package com.ralbedor.thedailywheel.videoplayer;

/**
 * Class: IOnBackPressed
 * Use: Lets the implementer handle a back press
 */
public interface IOnBackPressed {
    /**
     * Implementers answer with a boolean; this interface does not fix which value means the press
     * was handled.
     */
    boolean onBackPressed();
}
