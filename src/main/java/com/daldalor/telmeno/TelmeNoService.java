package com.daldalor.telmeno;

import com.telmeno.naosdk.managers.NaoServiceManager;

/**
 * Service class handed to the NAO SDK location and geofencing handles.
 */
public class TelmeNoService extends NaoServiceManager {}
