/*
 * Stand-in for Google Play services' geofencing (the device's Play services app, which can't run here): a Robolectric
 * shadow of LocationServices (registered in src/test/resources/robolectric.properties) whose getGeofencingClient hands
 * out the device's one geofence store. It keeps the geofences added (an id added again replaces the old one), removes
 * them by id or PendingIntent, and, as the device moves (the fixes Robolectric's LocationManager delivers, seen through
 * the passive provider), sends a geofence's PendingIntent with the extras GeofencingEvent.fromIntent reads when the
 * device enters or leaves its circle. A geofence starts outside, unless the request's initial trigger has
 * INITIAL_TRIGGER_ENTER and the device's last fix is inside it: then it starts inside and its enter is sent at once.
 * As Play services does, it drops every geofence when the device's location is turned off (PROVIDERS_CHANGED).
 */
package com.daldalor.host.nao;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {

    private static Store store;

    @Implementation
    protected static synchronized GeofencingClient getGeofencingClient(Context context) {
        Context app = context.getApplicationContext();
        if (store == null || store.app != app) {
            store = new Store(app); // a new application (a new test): a new device
        }
        return store;
    }

    private static class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        boolean inside;

        Fence(Geofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }
    }

    private static class Store extends BroadcastReceiver implements GeofencingClient, LocationListener {
        final Context app;
        final LocationManager locationManager;
        final Map<String, Fence> fences = new LinkedHashMap<>();
        Location lastFix;

        Store(Context app) {
            this.app = app;
            locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
            app.registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }

        @Override
        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            List<Fence> entered = new ArrayList<>();
            Location fix;
            synchronized (this) {
                fix = lastFix;
                for (Geofence geofence : request.getGeofences()) {
                    Fence fence = new Fence(geofence, intent);
                    fences.put(geofence.getRequestId(), fence);
                    fence.inside = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                            && fix != null && contains(fence, fix);
                    if (fence.inside && (geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                        entered.add(fence);
                    }
                }
            }
            for (Fence fence : entered) {
                send(fence, Geofence.GEOFENCE_TRANSITION_ENTER, fix);
            }
            return Tasks.forResult(null);
        }

        @Override
        public synchronized Task<Void> removeGeofences(List<String> ids) {
            fences.keySet().removeAll(ids);
            return Tasks.forResult(null);
        }

        @Override
        public synchronized Task<Void> removeGeofences(PendingIntent intent) {
            fences.values().removeIf(fence -> fence.intent.equals(intent));
            return Tasks.forResult(null);
        }

        @Override
        public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
            return null; // Play services' own binding key: no caller here
        }

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (!locationManager.isLocationEnabled()) {
                fences.clear();
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            List<Fence> crossed = new ArrayList<>();
            synchronized (this) {
                lastFix = location;
                for (Fence fence : fences.values()) {
                    if (contains(fence, location) != fence.inside) {
                        fence.inside = !fence.inside;
                        crossed.add(fence);
                    }
                }
            }
            crossed.sort((a, b) -> Boolean.compare(a.inside, b.inside)); // a device leaves one place, then enters the next
            for (Fence fence : crossed) {
                int transition = fence.inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((fence.geofence.getTransitionTypes() & transition) != 0) {
                    send(fence, transition, location);
                }
            }
        }

        private static boolean contains(Fence fence, Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.geofence.getLatitude(), fence.geofence.getLongitude(), distance);
            return distance[0] <= fence.geofence.getRadius();
        }

        private void send(Fence fence, int transition, Location location) {
            Parcel parcel = Parcel.obtain();
            ((Parcelable) fence.geofence).writeToParcel(parcel, 0);
            ArrayList<byte[]> triggering = new ArrayList<>();
            triggering.add(parcel.marshall());
            parcel.recycle();
            Intent extras = new Intent()
                    .putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", triggering)
                    .putExtra("com.google.android.location.intent.extra.triggering_location", location);
            try {
                fence.intent.send(app, 0, extras);
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
