/*
 * Holds a snapshot of location-service state: run status, last position, last error, per-service
 * sync status and site. Every with method starts from a shallow copy and changes only its own
 * fields. Callers therefore chain calls such as state.withStatus(...).withSite(...), and each step
 * returns a new object while leaving the original as it was. withLocation and withLocationStatus
 * both clear the error, whereas withError and withSync leave the position untouched.
 */
package com.daldalor.telmeno.types.location;

import android.location.Location;

import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

import java.util.ArrayList;
import java.util.List;

public class TelmeNoLocationState {

    private TelmenoStatus status;
    private TelmenoStatePosition position;
    private TelmenoStateError error;
    private TelmenoSynchronizationStatus[] syncStatus;
    private String site;

    /**
     * Copies field references only, so the position, error and syncStatus array are shared with
     * the original. This holds up because the with methods replace these fields instead of
     * changing them in place.
     */
    private TelmeNoLocationState copy() {
        TelmeNoLocationState copy = new TelmeNoLocationState();
        copy.status = status;
        copy.position = position;
        copy.error = error;
        copy.syncStatus = syncStatus;
        copy.site = site;
        return copy;
    }

    public TelmeNoLocationState withStatus(TelmenoStatus status) {
        TelmeNoLocationState copy = copy();
        copy.status = status;
        return copy;
    }

    /**
     * Rebuilds the sync array, keeping every entry for other services and appending a new entry
     * for this one. Each service therefore keeps at most one entry, and the updated one moves to
     * the end. For example, [Location, Geofencing] updated for Location becomes [Geofencing,
     * Location]. A null array is treated as empty.
     */
    public TelmeNoLocationState withSync(TelmenoServices service, boolean synchronizing, String errorCode, String errorContent) {
        TelmeNoLocationState copy = copy();
        List<TelmenoSynchronizationStatus> sync = new ArrayList<>();
        if (copy.getSyncStatus() != null) {
            for (TelmenoSynchronizationStatus s : copy.getSyncStatus()) {
                if (s.getService() != service) {
                    sync.add(s);
                }
            }
        }
        sync.add(new TelmenoSynchronizationStatus(service, synchronizing, errorCode, errorContent));
        // A new array is allocated rather than editing the old one, which the shallow copy still
        // shares with the previous state.
        copy.syncStatus = new TelmenoSynchronizationStatus[sync.size()];
        sync.toArray(copy.syncStatus);
        return copy;
    }

    public TelmeNoLocationState withError(String errorCode, String errorContent) {
        TelmeNoLocationState copy = copy();
        copy.error = new TelmenoStateError(errorCode, errorContent);
        return copy;
    }

    public TelmeNoLocationState withLocation(Location location) {
        TelmeNoLocationState copy = copy();
        copy.error = null;
        // Replaces any previous position and tags it with the NAO_FIX_AVAILABLE status name. The
        // constructor takes longitude before latitude.
        copy.position = new TelmenoStatePosition(TNAOFIXSTATUS.NAO_FIX_AVAILABLE.name(), location.getLongitude(), location.getLatitude(), location.getAltitude(), location.getAccuracy(), location.getTime());
        return copy;
    }

    /**
     * Updates only the fix status. A previous position with a non-zero longitude keeps its
     * coordinates, accuracy and date under the new status name. Otherwise a zeroed position
     * stamped with the current time is created. In that case a NAO_FIX_AVAILABLE status is stored
     * as NAO_FIX_UNAVAILABLE, since there are no coordinates to go with it. A longitude of exactly
     * 0 counts as no position.
     */
    public TelmeNoLocationState withLocationStatus(TNAOFIXSTATUS status) {
        TelmeNoLocationState copy = copy();
        TelmenoStatePosition  position = null;
        if (copy.getPosition() != null && copy.getPosition().getLongitude() != 0) {
            TelmenoStatePosition old = copy.getPosition();
            position = new TelmenoStatePosition(status.name(), old.getLongitude(), old.getLatitude(), old.getAltitude(), old.getAccuracy(), old.getPositionDate());
        } else {
            if (status == TNAOFIXSTATUS.NAO_FIX_AVAILABLE) {
                position = new TelmenoStatePosition(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE.name(), 0, 0, 0, 0, System.currentTimeMillis());
            } else {
                position = new TelmenoStatePosition(status.name(), 0, 0, 0, 0, System.currentTimeMillis());
            }
        }
        copy.error = null;
        copy.position = position;
        return copy;
    }

    public TelmeNoLocationState withSite(String site) {
        TelmeNoLocationState copy = copy();
        copy.site = site;
        return copy;
    }

    public TelmenoStatus getStatus() {
        return status;
    }

    public TelmenoStatePosition getPosition() {
        return position;
    }

    public TelmenoStateError getError() {
        return error;
    }

    public TelmenoSynchronizationStatus[] getSyncStatus() {
        return syncStatus;
    }

    public String getSite() {
        return site;
    }

    public enum TelmenoServices {
        Location, Geofencing, BeaconProximity
    }

    public enum TelmenoErrorCode {
        COMPASS_ERROR, WIFI_ERROR, BLE_ERROR, LOCATION_ERROR, API_KEY_ERROR
    }

    public enum TelmenoStatus {
        STARTED, STARTING, STOPPED
    }

    public static class TelmenoStateError {

        private final String code;
        private final String content;

        public TelmenoStateError(String code, String content) {
            this.code = code;
            this.content = content;
        }

        public String getCode() {
            return code;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * One service's sync state. errorCode and errorContent are stored as given, and withSync
     * passes them through unchecked.
     */
    public static class TelmenoSynchronizationStatus {

        private final TelmenoServices service;
        private final boolean synchronizing;
        private final String errorCode;
        private final String errorContent;

        public TelmenoSynchronizationStatus(TelmenoServices service, boolean synchronizing, String errorCode, String errorContent) {
            this.service = service;
            this.synchronizing = synchronizing;
            this.errorCode = errorCode;
            this.errorContent = errorContent;
        }

        public TelmenoServices getService() {
            return service;
        }

        public boolean isSynchronizing() {
            return synchronizing;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorContent() {
            return errorContent;
        }
    }

    /**
     * Position values are stored as given. In the with methods above, status is the name of a
     * TNAOFIXSTATUS constant, and positionDate is in milliseconds, taken from Location.getTime or
     * System.currentTimeMillis.
     */
    public static class TelmenoStatePosition {

        private final double longitude;
        private final double latitude;
        private final double altitude;
        private final double accuracy;
        private final long positionDate;
        private String status;

        public TelmenoStatePosition(String status,double longitude, double latitude, double altitude, double accuracy, long positionDate) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.altitude = altitude;
            this.accuracy = accuracy;
            this.positionDate = positionDate;
            this.status = status;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getAltitude() {
            return altitude;
        }

        public double getAccuracy() {
            return accuracy;
        }

        public long getPositionDate() {
            return positionDate;
        }

        public String getStatus(){
            return this.status;
        }
    }
}
