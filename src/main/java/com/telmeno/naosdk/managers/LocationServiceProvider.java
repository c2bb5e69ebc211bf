/*
 * Turns the engine's location callbacks into Android Location objects and events for the app's
 * NAOLocationListener. The nested LocationClient is the client given to the service manager:
 * startEngine registers it with the API key and sensor request listener, onStop unregisters it,
 * and applyPowerMode passes the power mode along with it. Each callback is wrapped in a Runnable
 * given to postToMainThread. The external listener is null-checked inside that Runnable, when it
 * runs rather than when the event arrives. The limited-accuracy count and the first-location flag
 * live on the provider and persist from one fix to the next.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.replay.GeofenceAdapter;
import com.telmeno.naosdk.replay.LocationSessionImpl;

/**
 * Service provider that forwards location events to the external location listener.
 */
public class LocationServiceProvider extends INAOServiceProvider<NAOLocationListener, INAOLocationClient> {

	/**
	 * Counts fixes whose horizontal accuracy came in above 1000; nothing here resets it.
	 */
	private int limitedAccuracyCount = 0;
    /**
     * Set by the first fix, so only that fix's coordinates are logged for this provider instance.
     */
    private boolean firstLocationReceived = false;
    private LoggerNaoLocationListener loggerListener;

	public LocationServiceProvider(Context context, Class<?> locatorService, @NonNull String apiKey, @NonNull NAOLocationListener listener, @NonNull  NAOSensorsListener sensorsListener)
	{
		super(context, locatorService, apiKey, listener, sensorsListener);
	}

	@Override
	public GeofenceAdapter createLocalSession() {
		return new LocationSessionImpl(serviceClient, myContext);
	}


	@Override
	protected INAOLocationClient createServiceClient()
	{
		return new LocationClient();
	}

    public String copyAppAssets()
    {
        final String NA = "Unknown";

        // Returns the database versions reported by the service manager, or "Unknown" while the
        // running service has no NaoContext.
        if(NaoServiceManager.getService().getNaoContext() != null)
            return NaoServiceManager.getService().getNaoContext().serviceManager.getDatabaseVersions();

        return NA;

    }

	@Override
	protected void applyPowerMode(@NonNull TPOWERMODE mode)
	{
		getServiceManager().setLocationClientPowerMode(powerMode, serviceClient);
	}

	@Override
	protected boolean startEngine()
	{
		return getServiceManager().registerLocationClient(serviceClient, myApiKey, myISensorRequestListener);
	}

	@Override
	public void onStop()
	{
		getServiceManager().unregisterLocationClient(serviceClient);
	}

	private class LocationClient extends INAOLocationClient{

		@Override
		public void onEnterSite(final String siteName) {
			postToMainThread(new Runnable(){
				@Override
				public void run(){
					if(myExternalListener != null)
					myExternalListener.onEnterSite(siteName);
				}
			});
		}

		@Override
		public void onError(final NAOERRORCODE code, final String errorMsg) {

            Log.writeToLog(this.getClass().getName(), "onError code=" + code + " msg=" + errorMsg);

			postToMainThread(new Runnable(){
				@Override
				public void run(){
					if(myExternalListener != null)
						myExternalListener.onError(code, errorMsg);
				}
			});

		}

		@Override
		public void onExitSite(final String siteName) {

			postToMainThread(new Runnable(){
				@Override
				public void run(){
					if(myExternalListener != null)
						myExternalListener.onExitSite(siteName);
				}
			});
		}

		@Override
		public void onNewLocation(LocationFix fix) {
			double accuracy;
			float heading;
            if (!firstLocationReceived)
            {
                firstLocationReceived = true;
                Log.writeToLog(this.getClass().getName(), "First location received : " + fix.getX() + ", " + fix.getY() + ", " + fix.getZ());
            }
			final Location location = new Location("NAOSDK");
			location.setTime(fix.getTime());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // Stamped with the elapsed realtime at the moment of conversion, not with the fix
                // time; this setter needs API 17 or later.
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            // Longitude comes from the fix's X, latitude from Y and altitude from Z.
            location.setLongitude(fix.getX());
			location.setLatitude(fix.getY());
			location.setAltitude(fix.getZ());

			// Altitude is kept only for fixes that lie on the graph.
			if (!fix.getIsOnGraph())
			{
				// delete altitude information
				location.removeAltitude();
			}

			accuracy = fix.getHrzAccuracy();
			// A non-positive accuracy leaves the Location without accuracy. Values above 1000 are
			// shifted down by 1000 and counted, so 1250 becomes 250.
			if (accuracy > 0)
			{
				if(accuracy > 1000f){
					// reduce accuracy value and count this event
					accuracy = (float) (accuracy - 1000f);
					limitedAccuracyCount++;
					// The logger is told once, when the count reaches exactly ten; later limited
					// fixes push the count past ten and do not notify again.
					if(loggerListener != null && limitedAccuracyCount == 10){
						loggerListener.deviceHasLimitedAccuracy();
					}
				}
				location.setAccuracy((float) accuracy);
			}
			heading = (float) fix.getHeading();
			// Folds headings in [-720, 720) into [0, 360): -90 becomes 270, -450 becomes 270 and
			// 450 becomes 90. A heading outside that range leaves the bearing unset.
			if (heading >= 0 && heading < 360)
            {
				location.setBearing(heading);
			}
            else if(heading < 0 && heading >= -360)
            {
                location.setBearing(heading + 360f);
            }
            else if(heading < -360 && heading >= -720)
			{
                location.setBearing(heading + 720f);
			}
            else if(heading < 720 && heading >= 360)
            {
                location.setBearing(heading - 360f);
            }
			Bundle params = new Bundle();
			params.putFloat("heading_accuracy", heading);
			location.setExtras(params);

			postToMainThread(new Runnable(){
				@Override
				public void run(){
					if(myExternalListener != null){
						myExternalListener.onLocationChanged(location);
					}
				}
			});
		}

		@Override
		public void onStatusChanged(final TNAOFIXSTATUS status) {
			postToMainThread(new Runnable(){
				@Override
				public void run(){
					if(myExternalListener != null){
						myExternalListener.onLocationStatusChanged(status);
					}
				}
			});
		}

	}
}
