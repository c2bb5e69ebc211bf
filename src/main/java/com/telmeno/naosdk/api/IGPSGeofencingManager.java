package com.telmeno.naosdk.api;

import java.util.ArrayList;

public abstract class IGPSGeofencingManager {
    public abstract void registerGPSGeofences(ArrayList<GeofencePDB> geofencePDBs);
}
