/*
 * Registers and removes GPS geofences with Google Play services' geofencing client. The geofences
 * come either from a native lookup of the project's files or from a list the caller passes in.
 * Each GeofencePDB becomes a Geofence in a list that keeps growing, and the whole list is sent as
 * one GeofencingRequest with a PendingIntent that starts the GeofenceTransition service. Before
 * adding, registration checks the fine-location permission and that the service is declared in the
 * manifest. Results go to the optional wake-up listener and to the log, and a stored preference
 * flag records whether the last confirmed add or remove succeeded.
 */
package com.telmeno.naosdk.controllers;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.PermissionHelper;
import com.telmeno.helpers.ComponentChecker;
import com.telmeno.models.GeofenceTransition;
import com.telmeno.naosdk.api.GeofencePDB;
import com.telmeno.naosdk.api.IGPSGeofencingManager;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoContext;

import java.util.ArrayList;
import java.util.List;

public class GeofenceController extends IGPSGeofencingManager {

	private Context context;
	private GeofencingClient geofencingClient;
	/**
	 * Geofences built so far. addGeofences only appends to this list and no method here clears it,
	 * so each request holds every geofence added since construction.
	 */
	private ArrayList<Geofence> geofences;
  /**
   * Optional receiver for status changes; while it is null, outcomes are only logged.
   */
  NAOWakeUpRegistrationListener wakeUpListener;



	public GeofenceController(Context context) {
		// Keeps the application context rather than the caller's, so this long-lived controller
		// does not hold a reference to an Activity.
		this.context = context.getApplicationContext();
		this.geofences = new ArrayList<Geofence>();
		this.geofencingClient = LocationServices.getGeofencingClient(context);
	}


	/**
	 * Create a PendingIntent for a new Geofence Transition
	 */
	private PendingIntent createPendingIntent() {
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent.
		// On Android 12 and later a mutability flag is required, and a mutable intent lets Play
		// services attach the transition details to it.
		Intent intent = new Intent(context, GeofenceTransition.class);
		// Creates a PendingIntent to be triggered when a geofence transition occurs
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
				| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
	}

	/**
	 * Create a GeofencingRequest using the Geofence Object and an INITIAL_TRIGGER_ENTER flag
	 */
	private GeofencingRequest createGeofencingRequest() {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// With INITIAL_TRIGGER_ENTER, a device that is already inside a region gets an enter event
		// as soon as the request is added, instead of waiting until it crosses the border.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).addGeofences(geofences);
		return builder.build();
	}






	/**
	 * Never returns null. The list is empty when the project name is null or shorter than three
	 * characters, when external storage is unavailable, or when the native lookup throws. For
	 * example, "ab" has length 2 and skips the lookup.
	 */
	private List<GeofencePDB> loadGeofences(String naoProject) {
		List<GeofencePDB> geofencePDBs = new ArrayList<>();
		if (naoProject != null && naoProject.length() > 2) {
		try {
			// getExternalFilesDir returns null when shared storage is not mounted, and the lookup
			// is skipped in that case.
			if (context.getExternalFilesDir(".nao") != null)
				geofencePDBs.addAll(NaoContext
					.getGeofenceGPS(context
							.getExternalFilesDir(".nao")
							.getAbsolutePath(), naoProject));

			} catch (UnsatisfiedLinkError e) {
			// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. It is
			// raised when the native method behind getGeofenceGPS is not linked.
			Log.alwaysWarn(getClass().getName(), "UnsatisfiedLinkError   getGeofenceGPS");
		} catch (Exception ex) {
			Log.alwaysWarn(getClass().getName(), "Exception thrown on context.getExternalFilesDir(Constants.NAO_ROOT_DIRECTORY).getAbsolutePath()");
		}
		}
		return geofencePDBs;
	}




	/**
	 * Add the created GeofenceRequest to the device's monitoring list
	 */
	private void startRegistration() {


		// A failed permission or manifest check reports REGISTER_ERROR and returns before any call
		// to Play services.
		if (hasLocationPermission() == false) {
			Log.alwaysWarn(getClass().getName(), "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,  "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
			return;
		}

		if (isServiceDeclared() == false) {
			Log.alwaysWarn(getClass().getName(), "AndroidGeofencingService must be declared in the application Manifest.xml");
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,  "AndroidGeofencingService must be declared in the application Manifest.xml");
			return;
		}


		if (geofences.isEmpty()) {
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,  "No GPS Geofences to register ...");

			Log.alwaysWarn(getClass().getName(), "No GPS Geofences to register ...");
		}



				// The add is asynchronous, so the preference flag and the listener are updated
				// only later, in these callbacks, which run on the main thread by default.
				geofencingClient.addGeofences(createGeofencingRequest(), createPendingIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						// isRegistered reads this flag back, and it persists across process
						// restarts.
						PrefHelper.put(context, "android_geofencing_registered", true);
						notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTERED,  "Android geofencing registered!");

						Log.alwaysWarn(getClass().getName(), "Android geofencing registered!");
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						String errorMessage = "Registering failed: " + e.getMessage();
						notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,  errorMessage);

						Log.alwaysError(getClass().getName(), errorMessage);
					}
				});


	}

	private void notifyStatus(TNAOWAKEUP_REGISTER_STATUS tnaowakeup_register_status, String message) {
		if(wakeUpListener != null)
			wakeUpListener.onStatusChanged(tnaowakeup_register_status, message);
	}

	/**
	 * Request ids are the PDB names, which unregisterGeofences later uses for removal. Each region
	 * reports both enter and exit transitions and never expires.
	 */
	private void addGeofences(List<GeofencePDB> geofenceGPS) {

		for (GeofencePDB geofencePDB : geofenceGPS) {
			geofences.add(new Geofence.Builder()
							.setRequestId(geofencePDB.getName())
							.setCircularRegion(geofencePDB.getLat(), geofencePDB.getLon(), geofencePDB.getRadius())
							.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
							.setExpirationDuration(Geofence.NEVER_EXPIRE)
							.build());

		}
	}

	private boolean hasLocationPermission() {
		return PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public void setWakeUpListener(NAOWakeUpRegistrationListener wakeUpListener) {
		this.wakeUpListener = wakeUpListener;
	}


	/**
	 * A null or short project name returns without notifying the listener, unlike the empty-result
	 * case below.
	 */
	public void registerFromConfig(String naoProject) {
		if (naoProject != null && naoProject.length() > 2) {
		List<GeofencePDB> geofenceGPS = loadGeofences(naoProject);
			if (geofenceGPS.isEmpty() == false) {
				addGeofences(geofenceGPS);
			startRegistration();
			} else {
				notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,  "No GPS geofences to add found, app.json might be missing");

				Log.alwaysWarn(getClass().getName(), "No GPS geofences to add found, app.json might be missing");
			}
		}
	}

	/**
	 * Entry point for a list built by the caller. An empty list reports REGISTER_ERROR and stops
	 * before the permission checks.
	 */
	public void registerGeofences(List<GeofencePDB> geofenceGPS) {
		if (geofenceGPS.isEmpty()) {
		notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,  "No GPS Geofences to register ...");

			Log.alwaysWarn(getClass().getName(), "No GPS Geofences to register ...");
			return;
		}

		addGeofences(geofenceGPS);
		startRegistration();
	}


	/**
	 * Looks the service up by its fully qualified class name, so moving or renaming that class
	 * changes this result.
	 */
	public boolean isServiceDeclared() {
		return ComponentChecker.isComponentDeclared(context, "com.telmeno.naosdk.controllers.AndroidGeofencingService");
	}

	public void unregisterFromConfig(String naoProject) {
		if (naoProject!= null && naoProject.length() > 2) {
		List<GeofencePDB> geofenceGPS = loadGeofences(naoProject);
			if (geofenceGPS.isEmpty() == false) {
				unregisterGeofences(geofenceGPS);
			} else {
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR,  "No GPS geofences to delete found , app.json might be missing");

				Log.alwaysWarn(getClass().getName(), "No GPS geofences to delete found , app.json might be missing");
			}
		}
	}

	/**
	 * Removes by request id only, so the names here must match the ones used at registration. The
	 * in-memory geofences list is left unchanged.
	 */
	public void unregisterGeofences(List<GeofencePDB> geofencePDBList) {
		List<String> ids = new ArrayList<>();
		for (GeofencePDB geofencePDB : geofencePDBList) {
			ids.add(geofencePDB.getName());
		}

		geofencingClient.removeGeofences(ids).addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				// The flag is cleared only after Play services confirms the removal; on failure it
				// keeps its previous value.
				PrefHelper.put(context, "android_geofencing_registered", false);
				notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTERED,  "Geofences removed");

				Log.alwaysWarn(getClass().getName(), "Geofences removed");
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR,  "Removing geofencesGPS failed !");

				Log.alwaysError(getClass().getName(), "Removing geofencesGPS failed !");
			}
		});
	}



	/**
	 * Reflects the last confirmed add or remove, and returns false when nothing has been stored.
	 * It does not query Play services.
	 */
	public  boolean isRegistered() {
		return PrefHelper.get(context, "android_geofencing_registered", false);
	}





	/**
	 * Implements the IGPSGeofencingManager hook by delegating to registerGeofences, so the same
	 * empty-list check applies.
	 */
	@Override
	public void registerGPSGeofences(ArrayList<GeofencePDB> geofencePDBs) {
		registerGeofences(geofencePDBs);
	}
}
