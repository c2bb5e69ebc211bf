/*
 * Turns image paths into Android drawables and engine textures, caching each by the exact path
 * string. The two signal handlers capture state the lookups need: the bundle's resource path for
 * relative files and the engine's texture manager for texture creation. getDrawable tries an
 * android.resource URI, then an asset, then a file under the resource path, and finally an
 * asynchronous HTTP download, reporting through a callback. getTexture builds on getDrawable,
 * encoding the bitmap as PNG bytes for the engine. The map-loaded signal must arrive before
 * getTexture or getTextureEmpty is used, since both dereference the texture manager.
 */
package com.renlevex.visiomoveessential.components;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIEngine;
import com.renlevex.libVisioMove.VgITextureManager;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.visiomoveessential.signals.VMEBundleReadySignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"squid:S1604", "squid:S1199"})
@Component
public class VMEResourceManager extends VgAfComponent {

    // Holds both drawables found directly and drawables that finished downloading; the shown code
    // never removes entries.
    private HashMap<String, Drawable> mDrawablesFromPaths = new HashMap<>();
    // Stays null until BundleReadyHandler runs; before that, the file lookup builds paths such as
    // "null/icon.png" and finds nothing.
    private String mBaseResourcePath;
    private VgITextureRefPtr mTextureEmpty;
    private VgITextureManager mVgTextureManager;
    // Only gets an entry when the PNG buffer is valid, so a failed conversion is retried on the
    // next request.
    private HashMap<String, VgITextureRefPtr> mTexturesFromPaths = new HashMap<>();

    public interface VMEDrawableReadyCallback {
        void onDrawableReady(Drawable image);
    }

    public interface VMETextureReadyCallback {
        void onTextureReady(VgITextureRefPtr texture);
    }

    @SuppressWarnings("unused")
    @SignalHandler(signal = VMEBundleReadySignal.class)
    public class BundleReadyHandler extends VgAfSignalHandler<VMEBundleReadySignal> {
        @Override
        public void handleSignal(final VMEBundleReadySignal signal) {
            mBaseResourcePath = signal.mBundleManifest.mResourcePath;
        }
    }

    @SuppressWarnings("unused")
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(final VMEMapLoadedSignal signal) {
            VgIApplication app = signal.mVgApplication;
            VgIEngine engine = app.editEngine();
            // getTexture and getTextureEmpty both use this manager, so they must not be called
            // before this handler has run.
            mVgTextureManager = engine.editTextureManager();
        }
    }


    public static Uri getUriForDrawable(Context context, int drawableId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://"
                + context.getResources().getResourcePackageName(drawableId)
                + '/'
                + context.getResources().getResourceTypeName(drawableId)
                + '/'
                + context.getResources().getResourceEntryName(drawableId));
    }

    public VMEResourceManager(VgAfStateMachine stateMachine, JSONObject config) throws JSONException {
        super(stateMachine, config);
    }

    public void getDrawable(final String path, VMEDrawableReadyCallback callback) {
        // A null or empty path returns without invoking the callback, so the caller is never
        // notified.
        if ((null == path) || path.length() == 0) {
            return;
        }

        // A cache hit invokes the callback synchronously, before getDrawable returns.
        Drawable retDrawable = mDrawablesFromPaths.get(path);
        if (retDrawable != null) {
            callback.onDrawableReady(retDrawable);
            return;
        }

        if (retDrawable == null) {
            if (path.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                // Try to get the image as android resource file
                Uri imageUri = Uri.parse(path);
                // An IOException here only leaves retDrawable null, so the asset, file and HTTP
                // steps are still tried.
                try (InputStream ins = mStateMachine.getContext().getContentResolver().openInputStream(imageUri)) {
                    retDrawable = Drawable.createFromStream(ins, "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        if (retDrawable == null) {
            // If path starts with file:///android_asset/ we remove it
            if (path.toLowerCase().startsWith("file:///android_asset/")) {
                //  Get file from the assets
                String pathNoFile = path.substring("file:///android_asset/".length());
                try (InputStream ins = mStateMachine.getContext().getAssets().open(pathNoFile)) {
                    retDrawable = Drawable.createFromStream(ins, "");
                } catch (IOException e) {
                    // Nothing to do
                }
            }
        }

        if (retDrawable == null) {
            // Try to get the image with the specified path
            File f = new File(mBaseResourcePath + "/" + path);
            if (f.exists()) {
                retDrawable = Drawable.createFromPath(f.getPath());
            }
        }

        // A download delivers its result later, from the task's onPostExecute. retDrawable stays
        // null, so the final block skips the callback. A malformed URL is dropped with no callback
        // at all.
        if (retDrawable == null) {
            // If not found, it is maybe `http` or other url (we try to download it)
            if (path.toLowerCase().startsWith("http")) {
                try {
                    URL url = new URL(path);
                    // Passing the parts through the multi-argument URI constructor quotes
                    // characters that are illegal in a URI, such as spaces in the path or query,
                    // before the string is reopened as a URL.
                    URI uri = new URI(url.getProtocol(), url.getUserInfo(), url
                            .getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                    new DownloadImageTask(callback, path).execute(uri.toString());
                } catch (MalformedURLException ignored) {
                } catch (URISyntaxException ignored) {
                }
            }
        }

        // Only drawables resolved synchronously are cached and reported here.
        if (retDrawable != null) {
            mDrawablesFromPaths.put(path, retDrawable);
            callback.onDrawableReady(retDrawable);
        }
    }

    // Fetches and decodes the image on a background thread; onPostExecute then runs on the main
    // thread, where it updates the cache and calls the callback.
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        VMEDrawableReadyCallback mCallback;
        String mPath;

        public DownloadImageTask(VMEDrawableReadyCallback callback, String path) {
            mCallback = callback;
            mPath = path;
        }

        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // Any failure while opening or decoding leaves the bitmap null, and onPostExecute
                // then skips the callback.
                InputStream in = new java.net.URL(urlDisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                Drawable d = new BitmapDrawable(mStateMachine.getContext().getResources(), result);
                // The entry is stored under the caller's original path, not the re-encoded URL, so
                // later requests for the same path hit the cache.
                mDrawablesFromPaths.put(mPath, d);
                mCallback.onDrawableReady(d);
            }
        }
    }

    /**
     * This method creates and caches a texture starting from a path.
     * The texture is passed to the callback; a texture already cached for the path is passed directly.
     * The image is looked up as in getDrawable, in the following order:
     * <p>
     * 1. Raw resources refer to the path with android.resource://
     * 2. Asset files refers to the path with file:///android_asset/
     * 3. Standard files relative to the bundle's resource path
     * 4. http urls, which are downloaded
     * </p>
     *
     * @param path  the key associated with the texture (usually the path)
     * @param callback  notified when the texture is ready
     */
    public void getTexture(final String path, final VMETextureReadyCallback callback) {
        if ((null == path) || (path.length() == 0)) {
            return;
        }

        VgITextureRefPtr retTexture = mTexturesFromPaths.get(path);
        // A cached texture is returned synchronously; otherwise the texture arrives when
        // getDrawable's callback fires, which may be after a download.
        if (retTexture != null) {
            callback.onTextureReady(retTexture);
            return;
        } else {
            // create the drawableReady callback
            getDrawable(path, new VMEDrawableReadyCallback() {
                @Override
                public void onDrawableReady(Drawable drawable) {
                    // The cast requires getDrawable to deliver a BitmapDrawable.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

                    Bitmap bitMapImage = bitmapDrawable.getBitmap();

                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value does not change the output; the
                    // encoded bytes are what the engine decodes into a texture.
                    bitMapImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
                    byte[] b = byteArrayBitmapStream.toByteArray();


                    VgBinaryBufferConstRefPtr bbcrp =
                            new VgBinaryBufferConstRefPtr();
                    bbcrp.set(new VgBinaryBuffer(b, false));
                    // If the buffer is not valid, no texture is created, nothing is cached and the
                    // caller's callback is never invoked.
                    if (bbcrp.isValid()) {

                        VgITextureRefPtr texRefPtr;
                        texRefPtr = mVgTextureManager.createTexture(bbcrp);
                        mTexturesFromPaths.put(path, texRefPtr);
                        callback.onTextureReady(texRefPtr);
                    }
                }
            });
        }
    }

    public VgITextureRefPtr getTextureEmpty() {
        // Created lazily on first use and recreated if the held reference has become invalid; the
        // uniform color has all four components at zero.
        if (mTextureEmpty == null || !mTextureEmpty.isValid()) {
            // Create an empty texture
            VgColor vgColor = new VgColor(0, 0, 0, 0);
            mTextureEmpty = mVgTextureManager.createTextureWithUniformColor(vgColor);
        }

        return mTextureEmpty;
    }
}
