package com.renlevex.visiomoveessential.interfaces;

/**
 * Interface to change the style of the map.
 */
public interface VMEStyleInterface {

    /**
     * Sets the font used for the whole map.
     * @param mapFont The name of the font to use. An empty string restores the original font of the map.
     * @return true if the font has been set, false otherwise.
     */
    boolean setMapFont(String mapFont);
}
