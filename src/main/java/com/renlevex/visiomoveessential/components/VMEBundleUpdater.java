/*
 * Finds, prepares and announces the map bundle for a state machine when it enters the
 * UPDATE_BUNDLE state. A worker thread reads up to three bundle descriptors: one from the map
 * server, one from a per-map cache folder and one from the configured map path. updateBundle then
 * picks the descriptor with the latest timestamp and acts on it. An asset bundle is unzipped into
 * the cache, a server bundle is downloaded there (after an optional main-thread confirmation
 * dialog), and a cache bundle is loaded as is; each route ends in loadCache, which broadcasts
 * VMEBundleReadySignal. A static set of cache paths, shared by every instance, lets a later update
 * of an already loaded map skip straight to loadCache until dispose releases it.
 */
package com.renlevex.visiomoveessential.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEBundleInterface;
import com.renlevex.visiomoveessential.model.VMEBundleDescriptor;
import com.renlevex.visiomoveessential.model.VMEBundleDescriptorList;
import com.renlevex.visiomoveessential.model.VMEBundleManifest;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.signals.VMEBundleReadySignal;
import com.renlevex.visiomoveessential.signals.VMEErrorSignal;
import com.renlevex.visiomoveessential.utils.VMECryptography;
import com.renlevex.visiomoveessential.utils.VMEFiles;
import com.renlevex.visiomoveessential.utils.VMEZip;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 Bundle Updater Component.
 <br/>
 **/

@Component
public class VMEBundleUpdater extends VgAfComponent implements VMEBundleInterface {
    private static final String TAG = "VisioMoveEssential";
    /**
     * Cache paths whose bundle has been loaded; updateBundle reads it while holding the set's
     * monitor, loadCache adds to it and dispose removes from it.
     */
    private static final HashSet<String>  smLockedMaps     = new HashSet<String>();
    /**
     * Applied only to the connection phase of the zip download in cacheOnline.
     */
    int                                   kConnectionTimeoutMillis = 5000;
    /**
     * Entry name looked up inside the asset zip, in a file-scheme map folder, under the cache
     * folder and under the hash folder on the server.
     */
    String                                kDescriptorFilename = "descriptor.json";

    private String                        mMapHash;
    private String                        mMapPath;
    /**
     * Prefixed directly to the hash with no separator inserted, which is why the setter's default
     * ends with a slash.
     */
    private String                        mMapServerUrl;
    private int                           mMapSecretCode;
    /**
     * Encrypted map hash, or encrypted map path when there is no hash; it names the cache folder
     * and keys the manifest saved in SharedPreferences.
     */
    private String                        mCacheIdentifier;
    /**
     * Normally the identifier's folder under the persistent directory, ending in a separator;
     * cacheAssets replaces it with the map folder itself for file-scheme map paths.
     */
    private String                        mCachePath;
    private Boolean                       mPromptUserToDownloadMap;

    /**
     * Reset to true on each UPDATE_BUNDLE entry and set to false by the dialog's Cancel button, so
     * the retry ignores the online descriptor.
     */
    private Boolean                       mOnlineAuthorised;
    /**
     * Each of these three is null when its source is missing, unreachable or not parsable.
     */
    private VMEBundleDescriptor           mOnlineDescriptor;
    private VMEBundleDescriptor           mCacheDescriptor;
    private VMEBundleDescriptor           mAssetDescriptor;

	// -------------------------------------------------------------------------------------------------------------------
	// Inner class definition
	// -------------------------------------------------------------------------------------------------------------------
    @SignalHandler(signal = VgAfStateSignal.class)
    public class VgStateReceiver extends VgAfSignalHandler<VgAfStateSignal> {
        /**
         * Reacts only to transitions into VMEState.UPDATE_BUNDLE; other states are ignored.
         */
        @Override
        public void handleSignal(VgAfStateSignal signal) {
            VMEState        state = (VMEState)signal.mNewState;

            if (VMEState.UPDATE_BUNDLE == state) {
                // Runs before the worker starts, so mCachePath and mCacheIdentifier are set by the
                // time getCacheDescriptor reads them.
                setupForBundleUpdateState();
                // Descriptor reads involve network and file I/O, so they and the selection run on
                // a new thread rather than the one delivering the signal.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //Retrieve descriptors
                        mOnlineDescriptor = getOnlineDescriptor();
                        mCacheDescriptor = getCacheDescriptor();
                        mAssetDescriptor = getAssetDescriptor();
                        // Called only after all three descriptors are assigned, since selection
                        // compares them together.
                        updateBundle();
                    }
                });
                thread.start();
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Private methods definition
    // -------------------------------------------------------------------------------------------------------------------

    /**
     Construct a new <code>VMEBundleUpdater</code> object
     @param inStateMachine The parent {@link VgAfStateMachine} should be passed in here.
     @param inComponentDescriptor A JSONObject describing the component in the state-machine file associated
     with the state-machine to which the component will be attached.
     **/
    public VMEBundleUpdater(VgAfStateMachine inStateMachine,
                            JSONObject inComponentDescriptor) throws JSONException {
        super(inStateMachine, inComponentDescriptor);

        // By default online bundles are allowed and the user is asked before a download.
        mOnlineAuthorised             = true;
        mPromptUserToDownloadMap      = true;
    }

    private VMEBundleDescriptor getAssetDescriptor() {
        String mapZipPathString = getMapPath();
        URI mapZipUri;
        VMEBundleDescriptor descriptor = null;
        try {
            // A path that cannot be parsed as a URI, null included, yields no asset descriptor.
            mapZipUri = new URI(mapZipPathString);
        } catch (Exception e) {
            return descriptor;
        }
        String jsonDocumentString = "";

        // A URI with no scheme or any other scheme leaves the document empty, so parsing fails and
        // null is returned.
        if (mapZipUri.getScheme() != null) {
            if (mapZipUri.getScheme().equals("asset")) {
                try {
                    String filePath = mapZipUri.getAuthority() +  mapZipUri.getPath();
                    AssetManager assetManager = mStateMachine.getContext().getAssets();
                    ZipInputStream zipInputStream = new ZipInputStream(assetManager.open(filePath));
                    jsonDocumentString = VMEFiles.readFileFromStream(kDescriptorFilename, zipInputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mapZipUri.getScheme().equals("file")) {
                String filePath = mapZipUri.getAuthority() +  mapZipUri.getPath() + kDescriptorFilename;
                jsonDocumentString = VMEFiles.readFile(filePath);
            }
        }
        try {
            JSONObject jsonDocument = new JSONObject(jsonDocumentString);
            // Only the first valid entry of the descriptor list is kept.
            descriptor = (new VMEBundleDescriptorList(jsonDocument)).getFirstValidDescriptor();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return descriptor;
    }

    /**
     * Looks for descriptor.json under the cache folder via VMEFiles.findFile. Returns null when
     * there is no cache path, no such file, or the content is not valid JSON.
     */
    private VMEBundleDescriptor getCacheDescriptor() {

        String jsonDocumentString = "";
        File descriptorFile = mCachePath != null ? VMEFiles.findFile(new File(mCachePath), kDescriptorFilename) : null;

        if ((descriptorFile != null) && (descriptorFile.exists())) {
            jsonDocumentString = VMEFiles.readFile(descriptorFile.getPath());
        } else {
            return null;
        }
        try {
            JSONObject jsonDocument = new JSONObject(jsonDocumentString);
            return (new VMEBundleDescriptorList(jsonDocument)).getFirstValidDescriptor();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches base URL + hash + "/" + descriptor.json from the map server; a hash "abc" gives
     * "<base>abc/descriptor.json". Any failure yields null, which simply drops the online option.
     */
    private VMEBundleDescriptor getOnlineDescriptor(){
        String connectionURLString;
        String jsonDocumentString;
        VMEBundleDescriptor descriptor = null;
        try {
            // Requires a hash; the setter never stores a null server URL, so a missing hash is
            // what keeps local-only maps off the network.
            if (getMapHash() != null && getMapServerUrl() != null) {
                connectionURLString = getMapServerUrl() + getMapHash() + File.separator + kDescriptorFilename;
                URL mapServerURL = new URL(connectionURLString);
                HttpURLConnection urlConnection = (HttpURLConnection) mapServerURL.openConnection();
                urlConnection.connect();
                // Any status other than 200 counts as no online descriptor.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder documentBuilder = new StringBuilder();
                // Lines are joined back with newlines before parsing as JSON.
                while ((inputLine = in.readLine()) != null)
                    documentBuilder.append(inputLine + "\n");
                in.close();

                JSONObject jsonObject = new JSONObject(documentBuilder.toString());
                descriptor = (new VMEBundleDescriptorList(jsonObject)).getFirstValidDescriptor();
            }
        } catch (Exception e) {
        }
        // Stays null if building the URL, connecting, reading or parsing threw.
        return descriptor;
    }

    /**
     * Builds the list in the order cache, asset, online. The order matters for ties:
     * getLatestBundleDescriptor keeps the earlier entry unless a later one is strictly newer, so
     * with equal timestamps cache wins over asset and asset wins over online.
     */
    private List<VMEBundleDescriptor> getValidBundleDescriptorsInOrderOfPreference() {
        List<VMEBundleDescriptor> validBundleDescriptors = new ArrayList<VMEBundleDescriptor>();
        if (mCacheDescriptor != null) {
            validBundleDescriptors.add(mCacheDescriptor);
        }
        if (mAssetDescriptor != null) {
            validBundleDescriptors.add(mAssetDescriptor);
        }
        if (mOnlineDescriptor != null && mOnlineAuthorised) {
            validBundleDescriptors.add(mOnlineDescriptor);
        }
        return validBundleDescriptors;
    }

    /**
     * Starts from a descriptor built with a null argument and keeps any entry whose timestamp is
     * strictly greater. For example, cache 100, asset 200 and online 200 select the asset. If no
     * entry beats the starting timestamp, the starting object itself is returned; it matches none
     * of the three fields, so handleBundleDescriptor returns false.
     */
    public VMEBundleDescriptor getLatestBundleDescriptor(List<VMEBundleDescriptor> bundleDescriptors) {
        VMEBundleDescriptor latestDescriptor = new VMEBundleDescriptor(null);
        for (VMEBundleDescriptor bundleDescriptor : bundleDescriptors) {
            if (bundleDescriptor.mTimestamp > latestDescriptor.mTimestamp) {
                latestDescriptor = bundleDescriptor;
            }
        }
        return latestDescriptor;
    }

    /**
     * Dispatches by reference identity, so only the exact instances held in the three fields are
     * recognised. Anything else returns false, which updateBundle reports as no map available.
     */
    private boolean handleBundleDescriptor(VMEBundleDescriptor bundleDescriptor) {
        if (bundleDescriptor == mAssetDescriptor) {
            cacheAssets();
        } else if (bundleDescriptor == mCacheDescriptor) {
            loadCache();
        } else if (bundleDescriptor == mOnlineDescriptor) {
            // The caller is a worker thread, so the dialog is posted to the main looper instead of
            // being shown here.
            if (mPromptUserToDownloadMap) {
                promptCacheOnlineFromMainThread();
            } else {
                cacheOnline();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * For an asset zip, unzips it into mCachePath and builds a manifest with the configured secret
     * code. For a file folder, uses the folder in place without copying. loadCache runs only if
     * the manifest was saved under mCacheIdentifier.
     */
    private void cacheAssets() {
        String mapZipPathString = getMapPath();
        try {
            URI mapZipUri = new URI(mapZipPathString);
            if (mapZipUri.getScheme().equals("asset")) {
                try {
                    String filePath = mapZipUri.getAuthority() + mapZipUri.getPath();
                    AssetManager assetManager = mStateMachine.getContext().getAssets();
                    ZipInputStream zipInputStream = new ZipInputStream(assetManager.open(filePath));
                    VMEZip.safeUnzip(zipInputStream, mCachePath);
                    VMEBundleManifest cacheManifest = VMEBundleManifest.createFromBundlePath(mCachePath, getMapSecretCode());
                    if (cacheManifest.saveToSharePreferences(mStateMachine.getContext(), mCacheIdentifier)) {
                        loadCache();
                    }
                } catch (IOException e) {
                    // A failure to open or unzip the asset is reported as an error signal and
                    // nothing is loaded.
                    mStateMachine.sendBroadcast(new VMEErrorSignal("Exception occurred while preparing the map bundle asset.\n"));
                }
            } else if (mapZipUri.getScheme().equals("file")) {
                // From here on, loadCache, getCacheDescriptor and the shared lock set all use the
                // map folder itself as the cache path.
                mCachePath = mapZipUri.getAuthority() + mapZipUri.getPath();
                VMEBundleManifest cacheManifest = VMEBundleManifest.createFromBundlePath(mCachePath, getMapSecretCode());
                if (cacheManifest.saveToSharePreferences(mStateMachine.getContext(), mCacheIdentifier)) {
                    loadCache();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on its own thread because it can be called from a dialog click on the main thread. It
     * downloads the zip named by the online descriptor's mZipFile from the same hash folder and
     * streams it straight into the unzip.
     */
    private void cacheOnline() {
        //Download and unzip
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                try {
                    String connectionURLString = getMapServerUrl() + getMapHash() + File.separator + mOnlineDescriptor.mZipFile;
                    URL mapServerURL = new URL(connectionURLString);
                    HttpURLConnection urlConnection = (HttpURLConnection) mapServerURL.openConnection();
                    // Limits only connecting to five seconds; reading the stream has no timeout
                    // set here.
                    urlConnection.setConnectTimeout(kConnectionTimeoutMillis);
                    urlConnection.connect();

                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        errorMessage = "Could not download bundle.\nGot response code: " + urlConnection.getResponseCode();
                        mStateMachine.sendBroadcast(new VMEErrorSignal(errorMessage));
                    } else {
                        try {
                            ZipInputStream zipInputStream =
                                    new ZipInputStream(new BufferedInputStream(urlConnection.getInputStream()));
                            VMEZip.safeUnzip(zipInputStream, mCachePath);
                            // Uses the online descriptor's secret code, not mMapSecretCode as
                            // cacheAssets does.
                            VMEBundleManifest cacheManifest = VMEBundleManifest.createFromBundlePath(mCachePath, mOnlineDescriptor.mSecretCode);
                            if (cacheManifest.saveToSharePreferences(mStateMachine.getContext(), mCacheIdentifier)) {
                                loadCache();
                            }
                        } catch (IOException e) {
                            errorMessage = "Download path is valid, but doesn't contain a valid map bundle";
                            mStateMachine.sendBroadcast(new VMEErrorSignal(errorMessage));
                        }
                    }
                } catch (Exception e) {
                    // Covers URL building, connection and manifest failures, appending the
                    // exception's message.
                    errorMessage = "Exception occurred while updating the map bundle.\n" + e.getLocalizedMessage();
                    mStateMachine.sendBroadcast(new VMEErrorSignal(errorMessage));
                }
            }
        });
        thread.start();
    }

    /**
     * Reads the manifest saved under mCacheIdentifier and rereads the descriptor from disk, so the
     * broadcast reflects what is now in the cache. It then marks the path as loaded.
     */
    private void loadCache() {
        VMEBundleManifest cacheManifest = VMEBundleManifest.retrieveSharePreferences(mStateMachine.getContext(), mCacheIdentifier);
        mCacheDescriptor = getCacheDescriptor();
        mStateMachine.sendBroadcast(new VMEBundleReadySignal(cacheManifest, mCacheDescriptor));
        // HashSet ignores duplicates, so loading the same path again keeps a single entry.
        smLockedMaps.add(mCachePath);
    }

    /**
     * Shows an update prompt, or a first-download prompt when neither asset nor cache has a
     * descriptor. OK starts the download. Cancel turns off online and reruns updateBundle, which
     * picks a local descriptor or, with none, reports NoHashNoAsset.
     */
    private void promptCacheOnline() {
        String message = mStateMachine.getContext().getString(R.string.BundleUpdater_UpdateConfirm);
        //Without assets or a local copy, ask for a first download rather than an update
        boolean noLocalBundle = (mAssetDescriptor == null && mCacheDescriptor == null);
        if (noLocalBundle) {
            message = mStateMachine.getContext().getString(R.string.BundleUpdater_DownloadConfirm);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mStateMachine.getContext());
        // Only the two buttons can dismiss it, so one of the two paths always follows.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(mStateMachine.getContext().getString(R.string.BundleUpdater_DownloadMap));

        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(mStateMachine.getContext().getString(R.string.Alert_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cacheOnline();
                    }
                });
        alertDialog.setNegativeButton(mStateMachine.getContext().getString(R.string.Alert_Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mOnlineAuthorised = false;
                        updateBundle();
                    }
                });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void promptCacheOnlineFromMainThread() {
        // Queues promptCacheOnline on the main thread, since Android dialogs are shown from the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                promptCacheOnline();
            }
        });
    }


    // -------------------------------------------------------------------------------------------------------------------
    // Methods override of VgAfComponent definition
    // -------------------------------------------------------------------------------------------------------------------
    /**
     Sets the component to be unused: releases the lock on its cached map and detaches it
     from its state machine.<br/>
     The instance should not be used after the call to dispose.
     **/
	@Override
	public void dispose() {
        super.dispose();
        // Releasing the path makes the next updateBundle for it go through descriptor selection
        // again instead of straight to loadCache.
        smLockedMaps.remove(mCachePath);
        mStateMachine = null;
	}

	// -------------------------------------------------------------------------------------------------------------------
	// Getters definition
	// -------------------------------------------------------------------------------------------------------------------

    @Override
    public String getMapHash() {
        return mMapHash;
    }

    @Override
    public String getMapPath() {
        return mMapPath;
    }

    @Override
    public int getMapSecretCode() {
        return mMapSecretCode;
    }

    @Override
    public String getMapServerUrl() {
        return mMapServerUrl;
    }

    @Override
    public boolean getPromptUserToDownloadMap() {
        return mPromptUserToDownloadMap;
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Setters definition
    // -------------------------------------------------------------------------------------------------------------------

    @Override
    public void setMapHash(String mapHash) {
        mMapHash = mapHash;
    }

    @Override
    public void setMapPath(String mapPath) {
        mMapPath = mapPath;
    }

    @Override
    public void setMapSecretCode(int mapSecretCode) {
        mMapSecretCode = mapSecretCode;
    }

    @Override
    public void setMapServerUrl(String mapServerUrl) {
        // A null argument is replaced by a built-in default base URL that ends with a slash.
        mMapServerUrl = (mapServerUrl == null ? "https://mapserver.renlevex.com/" : mapServerUrl);
    }

    @Override
    public void setPromptUserToDownloadMap(boolean prompt) {
        mPromptUserToDownloadMap = prompt;
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Private methods definition
    // -------------------------------------------------------------------------------------------------------------------

    private void setupForBundleUpdateState() {
        // Re-enables online each round, so a Cancel only affects the round in which it was
        // pressed.
        mOnlineAuthorised = true;

        //Calculate the encrypted folder identifier
        if (getMapHash() != null && !getMapHash().isEmpty()) {
            mCacheIdentifier = VMECryptography.encrypt(getMapHash());
        } else if (getMapPath() != null && !getMapPath().isEmpty()) {
            mCacheIdentifier = VMECryptography.encrypt(getMapPath());
        } else {
            mCacheIdentifier = null;
            mCachePath = null;
            return;
        }

        //Store the cache path
        mCachePath = VMEFiles.persistentDirectory(mStateMachine.getContext()) + File.separator + mCacheIdentifier + File.separator;
    }

    /**
     * Holds the shared set's monitor while checking and choosing. A download or dialog started
     * from here keeps running on other threads after the monitor is released.
     */
    private void updateBundle() {
        synchronized (smLockedMaps) {
            //Can we advance by loading locally cached maps (Already decrypted);
            if (smLockedMaps.contains(mCachePath)) {
                loadCache();
                return;
            }

            String errorMessage;
            List<VMEBundleDescriptor> validBundleDescriptors = getValidBundleDescriptorsInOrderOfPreference();
            // An empty list means no source at all (NoHashNoAsset); a non-empty list whose pick is
            // not handled gives NoMapAvailable.
            if (validBundleDescriptors.size() > 0) {
                VMEBundleDescriptor bundleDescriptor = getLatestBundleDescriptor(validBundleDescriptors);
                if (handleBundleDescriptor(bundleDescriptor)) {
                    return;
                } else {
                    errorMessage = mStateMachine.getContext().getString(R.string.BundleUpdater_NoMapAvailable);
                    mStateMachine.sendBroadcast(new VMEErrorSignal(errorMessage));
                    return;
                }
            } else {
                errorMessage = mStateMachine.getContext().getString(R.string.BundleUpdater_NoHashNoAsset);
                mStateMachine.sendBroadcast(new VMEErrorSignal(errorMessage));
                return;
            }
        }
    }
}
