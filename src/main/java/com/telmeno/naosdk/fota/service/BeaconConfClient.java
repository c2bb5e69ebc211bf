/*
 * Adapts a beacon configuration service to the SDK client contract. The constructor stores the
 * site, cloud and helper settings, and registerClient hands this object plus a sensor request
 * handler to the service manager. setBeaconConfService then copies the stored listener, gatt
 * manager, token and site ID into the injected IBeaconConfService. Every mission and beacon method
 * after that forwards straight to the injected service, so setBeaconConfGattListener should run
 * before setBeaconConfService, and both should run before any forwarding call.
 */
package com.telmeno.naosdk.fota.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import com.telmeno.naosdk.api.ICrashLogHelper;
import com.telmeno.naosdk.api.INAOBeaconConfClient;
import com.telmeno.naosdk.api.IUIHelper;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.IBeaconConfListener;
import com.telmeno.naosdk.fota.IBeaconConfService;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.gatt.GattManager;
import com.telmeno.naosdk.gatt.INAOGattListener;
import com.telmeno.naosdk.managers.NaoServiceManager;
import com.telmeno.naosdk.managers.SensorRequestHandler;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BeaconConfClient extends INAOBeaconConfClient{
    /**
     * Built in registerClient and stays null until then.
     */
    private SensorRequestHandler synchroCallback;
    private Handler mainHandler;
    private ContextWrapper contextWrapper;
    private int siteId;
    private String cloudToken,cloudUrl;
    private IUIHelper uiHelper;
    private ICrashLogHelper crashLogHelper;
    private IBeaconConfListener beaconConfListener;
    private IBeaconConfService beaconConfService;
    private GattManager gattManager;

    public BeaconConfClient(Context context, int siteId, String cloudUrl, String cloudToken, IUIHelper uiHelper, ICrashLogHelper crashLogHelper, IBeaconConfListener listener) {

        this.contextWrapper = new ContextWrapper(context);
        this.siteId = siteId;
        this.cloudToken = cloudToken;
        this.cloudUrl = cloudUrl;
        this.uiHelper = uiHelper;
        this.crashLogHelper = crashLogHelper;
        this.beaconConfListener = listener;
        // The handler is bound to the application's main looper whatever thread constructs the
        // client, and registerClient passes it to the SensorRequestHandler.
        mainHandler = new Handler(contextWrapper.getApplicationContext().getMainLooper());
    }

    @Override
    public String getCloudURL() {
        return cloudUrl;
    }

    @Override
    public IUIHelper getUIHelper() {
        return uiHelper;
    }

    @Override
    public ICrashLogHelper getCrashLogHelper() {
        return crashLogHelper;
    }

    /**
     * The body is empty, so errors reported through this callback are discarded here.
     */
    @Override
    public void onError(NAOERRORCODE errorCode, String message) {

    }

    public void registerClient(String appName, NAOSensorsListener eventListener){
        synchroCallback = new SensorRequestHandler(mainHandler, eventListener, contextWrapper);

        // The registration name is appName with a NAOLogger_ prefix, so appName Demo registers as
        // NAOLogger_Demo; the same instance is later passed to unregisterClient.
        NaoServiceManager.getService().getNaoContext().serviceManager.registerBeaconConfSynchroClient("NAOLogger_"+appName, this,synchroCallback);
    }

    public void unregisterClient(){
        NaoServiceManager.getService().getNaoContext().serviceManager.unregisterBeaconConfSynchroClient(this);

    }

    @Override
    public void setBeaconConfGattListener(INAOGattListener listener){
        // Each call replaces the gatt manager, and only the one present when setBeaconConfService
        // runs is handed to the service.
        this.gattManager = new GattManager(contextWrapper,listener);
    }

    @Override
    public void setBeaconConfService(IBeaconConfService beaconConfService){

        // Order matters here: the listener, token and site ID captured at construction, together
        // with the current gatt manager, are copied into the new service. If
        // setBeaconConfGattListener has not run yet, the service receives a null gatt interface.
        this.beaconConfService = beaconConfService;
        this.beaconConfService.setBeaconConfListener(this.beaconConfListener);
        this.beaconConfService.setGattInterface(this.gattManager);
        this.beaconConfService.setCloudToken(this.cloudToken);
        this.beaconConfService.setSiteID(this.siteId);
    }

    /**
     * This method and the forwarding methods below dereference beaconConfService, so they throw
     * NullPointerException until setBeaconConfService has supplied one.
     */
    public List<Beacon> getBeaconsFromMission(int missionID){
        return beaconConfService.getBeaconsFromMission(missionID);
    }

    public void downloadMissions(){
        beaconConfService.downloadMissions();
    }

    ////// service
    public void setBleSettings(BLESettings bleSettings){
        beaconConfService.setBLESettings(bleSettings);
    }

    public BLESettings getBleSettings(){
        return this.beaconConfService.getBLESettings();
    }

    public void startMission(int missionID,boolean simulate){
        beaconConfService.startMission(missionID,simulate);
    }

    public void stopMission(){
        beaconConfService.stopMission();
    }

    public MissionState getMissionState(int missionID){
        return beaconConfService.getMissionState(missionID);
    }

    public void synchroConfiguration(Beacon beacon, BeaconConfiguration beaconConf,BLESettings bleSettings){
        beaconConfService.synchronizeBeaconWithConf(beacon,beaconConf,bleSettings);
    }

    public void sendMissionReports(){
        beaconConfService.sendMissionsReports();
    }

    public BeaconState getBeaconStatre(int missionId,int beaconId){

        return beaconConfService.getBeaconState(missionId, beaconId);
    }

    public BeaconConfiguration getBeaconConf(int missionId,int beaconId){

        // Arguments pass through in mission then beacon order, unchanged.
        return beaconConfService.getBeaconConfToSynchronize(missionId,beaconId);
    }
}
