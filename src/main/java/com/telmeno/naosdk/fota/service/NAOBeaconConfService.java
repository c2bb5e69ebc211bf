/*
 * Runs an Android bound service that owns a single BeaconConfClient and exposes it to components
 * bound in the same process. A component binds, reaches the service through BeaconConfigBinder and
 * adds observers, then calls resgisterNativeClient once to build and register the client. The
 * configuration methods afterwards forward to that client, with startMission and stopMission moved
 * onto new background threads. Events from the client arrive on beaconConfListener, which reposts
 * each one to the main looper and fans it out to the registered observers. onDestroy unregisters
 * the client from the service manager.
 */
package com.telmeno.naosdk.fota.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.ui.ActivityUiHelper;
import com.telmeno.naosdk.api.ICrashLogHelper;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfMission;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.IBeaconConfListener;
import com.telmeno.naosdk.fota.MissionState;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NAOBeaconConfService extends Service {

    /**
     * Filled and emptied through the binder; duplicates are allowed, and remove drops only the
     * first matching entry.
     */
    private ArrayList<BeaconConfServiceListener> listeners = new ArrayList<>();
    private final IBinder mBinder = new BeaconConfigBinder();

    /**
     * Makes only the first resgisterNativeClient call create a client; it is cleared again in
     * onDestroy.
     */
    private boolean clientRegistered = false;

    private BeaconConfClient beaconConfClient;
    private Handler handler;

    /**
     * Passed to the client as its crash log helper; each of its six methods has an empty body, so
     * anything logged through it is discarded.
     */
    private ICrashLogHelper crashLogHelper = new ICrashLogHelper() {
        @Override
        public void log(String message) {

        }

        @Override
        public void setBool(String key, boolean value) {

        }

        @Override
        public void setFloat(String key, float value) {

        }

        @Override
        public void setInt(String key, int value) {

        }

        @Override
        public void setString(String key, String value) {

        }

        @Override
        public void setUserIdentifier(String identifier) {

        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // Created here rather than in a field initializer because the service's context is
        // attached only before onCreate; beaconConfListener posts every event through this handler
        // onto the main thread.
        this.handler = new Handler(getApplicationContext().getMainLooper());

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // All binds share the single binder created with the service.
        return mBinder;
    }

    public void resgisterNativeClient(Activity activity, String appName, String appClientToken,int siteID,String cloudUrl, NAOSensorsListener sensorsListener){
        // A repeated call only logs a warning and returns, so the activity, token, site and
        // listener passed the second time are ignored and the first client stays in use.
        if(clientRegistered){
            Log.alwaysWarn(getClass().getSimpleName(),"Client already registered !");
            return;
        }

        ActivityUiHelper uiHelper = new ActivityUiHelper(activity);
        // The service itself serves as the context, and beaconConfListener is what the client
        // later pushes into its configuration service, which routes service events back to this
        // class's observers.
        this.beaconConfClient = new BeaconConfClient(this,siteID,cloudUrl,appClientToken,uiHelper,crashLogHelper, beaconConfListener);


        this.beaconConfClient.registerClient(appName,sensorsListener);
        clientRegistered = true;
    }

    @Override
    public void onDestroy() {
        // Unregistering happens only when a client was created; the warning is logged in both
        // branches, so it appears twice when a client existed.
        if(this.beaconConfClient!=null) {
            this.beaconConfClient.unregisterClient();
            clientRegistered = false;
            Log.alwaysWarn(getClass().getSimpleName(),"Service stopped");
        }
        Log.alwaysWarn(getClass().getSimpleName(),"Service stopped");

    }

    public boolean isClientInitialized(){
        // Checks the client reference, not clientRegistered.
        return this.beaconConfClient!=null;
    }

    /////// BINDER for communication
    public class BeaconConfigBinder extends Binder{

        /**
         * Observers are called on the main thread because beaconConfListener posts each dispatch
         * through handler.
         */
        public void addObserver(BeaconConfServiceListener listener){
            listeners.add(listener);
        }

        public void removerObserver(BeaconConfServiceListener listener){
            listeners.remove(listener);
        }

        public NAOBeaconConfService getService(){

            // Returns the outer service instance directly, which only works for callers in the
            // same process.
            return NAOBeaconConfService.this;

        }
    }

    /**
     * Callbacks may arrive on any thread. Each one captures its final arguments in a Runnable and
     * posts it to the main-looper handler. When it runs, the Runnable calls the matching observer
     * method on every entry in listeners at that moment, not at the moment the event arrived.
     */
    private IBeaconConfListener beaconConfListener = new IBeaconConfListener() {
        @Override
        public void onBeaconsSeen(final int missionId) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener l: listeners) {
                        l.onBeaconsSeen(missionId);
                    }
                }
            };
            handler.post(task);
        }

        @Override
        public void onMissionStateChanged(final int missionID, final MissionState missionState) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener l: listeners) {
                        l.onMissionStateChanged(missionID,missionState);
                    }
                }
            };
            handler.post(task);
        }

        @Override
        public void onBeaconStateChanged(final int beaconID,final BeaconState beaconState) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener l: listeners) {
                        l.onBeaconStateChanged(beaconID,beaconState);
                    }
                }
            };
            handler.post(task);
        }

        // Forwarded as onBeaconRssiChanged; the version and flash-lost callbacks below are
        // likewise renamed to onBeaconVersion and onBeaconFlashLost.
        @Override
        public void onBeaconRSSIChanged(final int beaconID,final int rssi) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener l: listeners) {
                        l.onBeaconRssiChanged(beaconID,rssi);
                    }
                }
            };
            handler.post(task);
        }

        @Override
        public void onBeaconVersionFound(final int beaconID,final BluespotVersion version) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener l: listeners) {
                        l.onBeaconVersion(beaconID,version);
                    }
                }
            };
            handler.post(task);
        }

        @Override
        public void onBeaconFlashLostDetected(final int beaconID) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener l: listeners) {
                        l.onBeaconFlashLost(beaconID);
                    }
                }
            };
            handler.post(task);
        }

        // The same ArrayList instance is handed to every observer, typed as List in the observer
        // interface.
        @Override
        public void onMissionsFound(final ArrayList<BeaconConfMission> missions) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener l: listeners) {
                        l.onMissionsFound(missions);
                    }
                }
            };
            handler.post(task);
        }
    };

    //////// BEACON CONF SERVICE
    public BLESettings getBLESettings(){

        // These methods dereference beaconConfClient, so they throw NullPointerException before
        // resgisterNativeClient has run; apart from startMission and stopMission they run on the
        // caller's thread.
        return this.beaconConfClient.getBleSettings();
    }

    public void setBLESettings(BLESettings bleSettings){
        this.beaconConfClient.setBleSettings(bleSettings);
    }

    public void downloadMissions(){
        this.beaconConfClient.downloadMissions();
    }

    public void startMission(final int missionId, final boolean simulate){
         // Each call starts a new thread and returns at once; separate threads are not ordered, so
         // a stopMission issued right after may reach the client before this start does.
         new Thread(new Runnable() {
             @Override
             public void run() {
                 NAOBeaconConfService.this.beaconConfClient.startMission(missionId,simulate);
             }
         }).start();
    }

    public void stopMission(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                NAOBeaconConfService.this.beaconConfClient.stopMission();
            }
        }).start();

    }

    public List<Beacon> getBeaconsFromMission(int missionID){
        return this.beaconConfClient.getBeaconsFromMission(missionID);
    }

    public MissionState getMissionState(int missionId){
        return this.beaconConfClient.getMissionState(missionId);
    }

    public void synchronizeConfiguration(Beacon beacon, BeaconConfiguration beaconConf,BLESettings bleSettings){
        this.beaconConfClient.synchroConfiguration(beacon,beaconConf,bleSettings);
    }

    public void sendReports(){
        this.beaconConfClient.sendMissionReports();
    }

    public BeaconState getBeaconState(int missionID, int beaconId){
        return this.beaconConfClient.getBeaconStatre(missionID, beaconId);
    }

    /**
     * Parameters come in beacon then mission order and are swapped when passed on, because the
     * client takes the mission ID first.
     */
    public BeaconConfiguration getConfigurationFromBeacon(int beaconId,int missionId){
        return this.beaconConfClient.getBeaconConf(missionId,beaconId);
    }

    /**
     * Implemented by bound components and registered through BeaconConfigBinder.addObserver; every
     * method is invoked on the main thread.
     */
    public interface BeaconConfServiceListener{
        public void	onBeaconsSeen(int missionId);
        public void onMissionStateChanged(int missionID, MissionState missionState);
        public void onBeaconStateChanged(int beaconID,BeaconState beaconState);
        public void onBeaconRssiChanged(int beaconID, int rssi);
        public void onBeaconVersion(int beaconID,BluespotVersion version);
        public void onBeaconFlashLost(int beaconID);
        public void onMissionsFound(List<BeaconConfMission> missions);

    }
}
