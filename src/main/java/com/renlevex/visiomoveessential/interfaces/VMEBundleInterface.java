package com.renlevex.visiomoveessential.interfaces;

/**
 * Interface to configure which map bundle is loaded and from where.
 */
public interface VMEBundleInterface {

    /**
     * @return The map hash of the map to load.
     */
    String getMapHash();

    /**
     * @return The path of the map bundle, if it is on a local directory or in the assets.
     */
    String getMapPath();

    /**
     * @return The secret code used to load an encrypted map.
     */
    int getMapSecretCode();

    /**
     * @return The url of the server the map is downloaded from.
     */
    String getMapServerUrl();

    /**
     * @return true if the user is asked before the map is downloaded.
     */
    boolean getPromptUserToDownloadMap();

    /**
     * Sets the map hash of the map to download. The download occurs when the map is loaded.
     * @param mapHash The map hash.
     */
    void setMapHash(String mapHash);

    /**
     * Sets the path of the map bundle if it is on a local directory. The bundle is read when the map is loaded.
     * @param mapPath The map path.
     */
    void setMapPath(String mapPath);

    /**
     * Sets the secret code of an encrypted map.
     * @param mapSecretCode The secret code.
     */
    void setMapSecretCode(int mapSecretCode);

    /**
     * Sets the url of the server the map is downloaded from.
     * @param mapServerUrl The server url.
     */
    void setMapServerUrl(String mapServerUrl);

    /**
     * Sets whether the user is asked before the map is downloaded.
     * @param enable true to ask the user, false to download immediately.
     */
    void setPromptUserToDownloadMap(boolean enable);
}
