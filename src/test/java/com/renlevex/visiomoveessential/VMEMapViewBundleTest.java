package com.renlevex.visiomoveessential;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.widget.TextView;

import com.daldalor.host.map.MapServer;
import com.renlevex.visiomoveessential.interfaces.VMELifeCycleListener;
import com.renlevex.visiomoveessential.utils.VMEFiles;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static com.renlevex.visiomoveessential.SampleMap.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where VMEMapView gets its map bundle: the map server (with its prompt), the cache, an asset zip or a folder. */
@RunWith(RobolectricTestRunner.class)
public class VMEMapViewBundleTest {
    /** The sample as a map path: its folder, relative to the working directory (file://<dir>/, as VMEBundleUpdater reads it). */
    static final String SAMPLE_FOLDER = "file://stubs/data/mapserver/" + MapServer.SAMPLE_HASH + "/";

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private final List<MapServer> mServers = new ArrayList<>();
    private final List<VMEMapView> mMapViews = new ArrayList<>();
    private final List<String> mEvents = new ArrayList<>();
    private Activity mActivity;

    @After
    public void tearDown() {
        for (VMEMapView mapView : mMapViews) {
            mapView.dispose();
        }
        for (MapServer server : mServers) {
            server.stop();
        }
    }

    /** A map view made in code, as React Native makes it, in an activity with the given theme (0: none). */
    private VMEMapView newMapView(int theme) {
        if (mActivity == null) {
            mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        if (theme != 0) {
            mActivity.setTheme(theme);
        }
        VMEMapView mapView = new VMEMapView(mActivity, null);
        mActivity.setContentView(mapView);
        mapView.setLifeCycleListener(new VMELifeCycleListener() {
            @Override
            public void mapDidLoad(VMEMapView view) {
                mEvents.add("mapDidLoad");
            }
        });
        mMapViews.add(mapView);
        return mapView;
    }

    private VMEMapView newMapView(MapServer server, boolean prompt) {
        VMEMapView mapView = newMapView(0);
        mapView.setMapServerUrl(server.url());
        mapView.setMapHash(MapServer.SAMPLE_HASH);
        mapView.setPromptUserToDownloadMap(prompt);
        return mapView;
    }

    private MapServer serve(MapServer server) {
        mServers.add(server);
        return server;
    }

    private void waitForLoad(VMEMapView mapView) {
        waitFor(() -> mEvents.remove("mapDidLoad"));
        assertEquals("Library", mapView.getPlace("B2-00-library").getName());
    }

    private static AlertDialog waitForPrompt() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String errorText(VMEMapView mapView) {
        TextView error = mapView.findViewById(R.id.errorText);
        return error == null ? null : error.getText().toString();
    }

    /** A copy of the sample's data with another timestamp in its descriptor (null: none). */
    private File sampleWithTimestamp(Long timestamp) throws Exception {
        File data = mTemp.newFolder("maps");
        Path sample = new File(MapServer.DATA, MapServer.SAMPLE_HASH).toPath();
        Path bundle = new File(data, MapServer.SAMPLE_HASH).toPath();
        for (Path file : (Iterable<Path>) Files.walk(sample)::iterator) {
            Files.copy(file, bundle.resolve(sample.relativize(file).toString()));
        }
        Path descriptor = bundle.resolve("descriptor.json");
        String json = new String(Files.readAllBytes(descriptor), StandardCharsets.UTF_8);
        json = timestamp == null ? json.replaceFirst("\"timestamp\": \\d+,", "")
                : json.replaceFirst("\"timestamp\": \\d+", "\"timestamp\": " + timestamp);
        Files.write(descriptor, json.getBytes(StandardCharsets.UTF_8));
        return data;
    }

    @Test
    public void loadsTheMapFromTheServerWhenTheDownloadIsAccepted() throws Exception {
        // Made in code, the view takes its server from the host's theme (where the start serves: MapServer.at);
        // this test's server listens on a free port instead.
        VMEMapView mapView = newMapView(R.style.Theme_Daldalor_MapServer);
        TypedArray theme = mActivity.obtainStyledAttributes(new int[]{R.attr.mapServerUrl});
        assertEquals(theme.getString(0), mapView.getMapServerUrl());
        theme.recycle();
        mapView.setMapServerUrl(serve(MapServer.start()).url());
        mapView.setMapHash(MapServer.SAMPLE_HASH);
        mapView.loadMap();

        AlertDialog prompt = waitForPrompt();
        assertEquals(mActivity.getString(R.string.BundleUpdater_DownloadConfirm), shadowOf(prompt).getMessage().toString());
        answer(prompt, DialogInterface.BUTTON_POSITIVE);
        waitForLoad(mapView);
    }

    @Test
    public void aNewerBundleOnlyIsOfferedAndRefusingItLoadsTheCachedOne() throws Exception {
        MapServer server = serve(MapServer.start());
        VMEMapView first = newMapView(server, false);
        first.loadMap();
        waitForLoad(first);
        first.dispose();

        // The same bundle online: the cached copy is loaded, nothing is asked.
        VMEMapView again = newMapView(server, true);
        again.loadMap();
        waitForLoad(again);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        again.dispose();

        // A newer bundle online: the user is asked to update; refusing loads the cached copy.
        VMEMapView second = newMapView(serve(MapServer.start(sampleWithTimestamp(Long.MAX_VALUE / 2))), true);
        second.loadMap();
        AlertDialog prompt = waitForPrompt();
        assertEquals(mActivity.getString(R.string.BundleUpdater_UpdateConfirm), shadowOf(prompt).getMessage().toString());
        answer(prompt, DialogInterface.BUTTON_NEGATIVE);
        waitForLoad(second);
    }

    @Test
    public void refusingTheFirstDownloadABadHashOrAnUndatedBundleShowsTheError() throws Exception {
        MapServer server = serve(MapServer.start());
        VMEMapView refused = newMapView(server, true);
        refused.loadMap();
        answer(waitForPrompt(), DialogInterface.BUTTON_NEGATIVE);
        String noMap = mActivity.getString(R.string.BundleUpdater_NoHashNoAsset);
        waitFor(() -> noMap.equals(errorText(refused)));
        refused.dispose();

        VMEMapView badHash = newMapView(server, false);
        badHash.setMapHash("no-such-map");
        badHash.loadMap();
        waitFor(() -> noMap.equals(errorText(badHash)));
        badHash.dispose();

        // A bundle without a timestamp is never chosen.
        VMEMapView undated = newMapView(serve(MapServer.start(sampleWithTimestamp(null))), false);
        undated.loadMap();
        String noBundle = mActivity.getString(R.string.BundleUpdater_NoMapAvailable);
        waitFor(() -> noBundle.equals(errorText(undated)));
        assertFalse(mEvents.contains("mapDidLoad"));
    }

    @Test
    public void loadsTheMapFromAnAssetZipAndFromAFolder() throws Exception {
        // The app's assets get the sample zipped as maps/sample-venue.zip (an asset path added at run time).
        File assets = mTemp.newFile("assets.zip");
        try (ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(assets))) {
            apk.putNextEntry(new ZipEntry("assets/maps/" + MapServer.SAMPLE_HASH + ".zip"));
            MapServer.zip(new File(MapServer.DATA, MapServer.SAMPLE_HASH), new FilterOutputStream(apk) {
                @Override
                public void close() {
                    // the entry is closed below
                }
            });
            apk.closeEntry();
        }
        VMEMapView fromAsset = newMapView(0);
        assertTrue(mActivity.getAssets().addAssetPath(assets.getPath()) > 0);
        fromAsset.setMapPath("asset://maps/" + MapServer.SAMPLE_HASH + ".zip");
        fromAsset.loadMap();
        waitForLoad(fromAsset);
        fromAsset.dispose();

        VMEMapView fromFolder = newMapView(0);
        fromFolder.setMapPath(SAMPLE_FOLDER);
        fromFolder.loadMap();
        waitForLoad(fromFolder);
    }

    /** A descriptor read from a folder or from a zip keeps a character whose bytes straddle the readers' 1024-byte chunks. */
    @Test
    public void descriptorsKeepTheirTextAcrossReadChunks() throws Exception {
        String text = "{\"name\": \"" + "x".repeat(1013) + "\u00e9\"}";
        File file = mTemp.newFile("descriptor.json");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        assertEquals(text, VMEFiles.readFile(file.getPath()));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(MapServer.SAMPLE_HASH + "/descriptor.json"));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(text, VMEFiles.readFileFromStream("descriptor.json",
                new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))));
    }
}
