package com.renlevex.visiomoveessential.interfaces;

import android.net.Uri;

import androidx.annotation.ColorInt;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.model.VMECategory;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Places are addressed by string place IDs. Most setters report an unknown or invalid ID by
 * returning false rather than by throwing.
 */
public interface VMEPlaceInterface {

    /**
     * Adds a place to the map for the designated target layer. The place will be displayed onto the
     * screen at the given real world location.
     *
     * @param placeID ID of the place to add
     * @param uri Uri to set
     * @param data JSON object containing the metadata user data.
     * @param position Position where to create a new place.
     * @return could be False if the place is invalid or null.
     */
    boolean addPlace( String placeID,  Uri uri,
                           JSONObject data,  VMEPosition position);

    /**
     * Adds a place to the map for the designated target layer. The place will be displayed onto the
     * screen at the given real world location.
     *
     * @param placeID ID of the place to add
     * @param uri Uri to set
     * @param data JSON object containing the metadata user data.
     * @param position Position where to create a new place.
     * @param placeSize The size of the place. The size give the scaling factor.
     * @param placeAnchorMode The anchor mode indicates where the bitmap is placed compared
     *                        to the real world position.
     * @param altitudeMode The altitude mode what kind of representation to use.
     * @param displayMode The display mode indicates if it is an inlay or an overlay
     * @param orientation The orientation of the place.
     * @param visibilityRamp indicates at which altitude the place is visible.
     * @return could be False if the place is invalid or null.
     */
    boolean addPlace( String placeID,  Uri uri,
                     JSONObject data,  VMEPosition position,  VMEPlaceSize placeSize,
                     VMEPlaceAnchorMode placeAnchorMode, VMEPlaceAltitudeMode altitudeMode,
                     VMEPlaceDisplayMode displayMode,  VMEPlaceOrientation orientation,
                      VMEPlaceVisibilityRamp visibilityRamp);

    /**
     * Updates the meta-data associated to the given place.
     * Passing a new placeData will override the previous ones.
     *
     * @param data data
     */
    void updatePlaceData( JSONObject data);

    /**
     * Returns the place specified with the given ID. If no place exists for this id, this method
     * returns null.
     * @param placeID id of the place to return
     * @return a VMEPlace instance
     */
    VMEPlace getPlace(String placeID);



    /**
     * Gets a list of all place IDs of exported places
     *
     * @return All exported place IDs
     */
    List<String> queryAllPlaceIDs();


    /**
     * Queries and updates the list of places according to the parameters indicated in the parameters.
     *
     * @param filter the VMEPlaceFilter with places and categories to filter.
     * @param callback The object associated with the callback that must implement the method:
     *                     <strong>placeFilterDidFinish</strong> to be noticed when the query is done.
     */
    void queryPlaces(VMEPlaceFilter filter, final VMEPlaceFilterCallback callback);

    /**
     * Sets the color to be applied to the place.
     *
     * @param placeID The place identification number
     * @param color The color which will be applied to the place
     * @return could be False if the place is invalid or null.
     */
    boolean setPlaceColor(String placeID, @ColorInt int color);

    /**
     * Sets the colors of several places.
     *
     * @param map map of place IDs to colors
     * @return could be False if the place is invalid or null.
     */
    boolean setPlaceColor(Map<String, Integer> map);

    /**
     * Reset the color of the place with placeID
     *
     * @param placeID The place identification number
     * @return could be False if the place is invalid or null.
     */
    boolean resetPlaceColor(String placeID);

    /**
     * Reset the color of the place with one of the placeID
     *
     * @param placeIDs The list of placesID
     * @return could be False if the place is invalid or null.
     */
    boolean resetPlaceColor(List<String> placeIDs);

    /**
     * Sets the meta-data attached to the given place.
     * A value can be used to overload an forced attribute of the place.
     *
     * @param placeID  The place identification number
     * @param data the data to modify
     * @return could be False if the place is invalid or null.
     */
    boolean setPlaceData(String placeID, JSONObject data);

    /**
     * Sets the position of a place.
     * @param placeID The place identification number
     * @param position the new place location
     * @param animated Whether the change will be animated or not
     * @return could be False if the place is invalid or null.
     */
    boolean setPlacePosition(String placeID, VMEPosition position, boolean animated);

    /**
     * Sets the size of the given place.
     *
     * @param placeID  The place identification number
     * @param placeSize the new place size
     * @param animated Whether the change will be animated or not
     * @return could be False if the place is invalid or null.
     */
    boolean setPlaceSize( String placeID,  VMEPlaceSize placeSize, boolean animated);

    /**
     * Gets the category which is stored in the scene, map data file (.vgm).
     *
     * @param categoryID The unique identifier of the category to find
     * @return The category in the map data or empty object if it doesn't exist.
     */
    VMECategory getCategory(String categoryID);

    /**
     * Removes the specified place.
     *
     * @param placeID The unique identification number of the place to be removed.
     * @return False is returned if the place ID is invalid.
     */
    boolean removePlace(String placeID);

    /**
     * Gets a list of all the category IDs registered on the map (i.e. exported on the official venue map).
     *
     * @return The list of category IDs or empty array if no category is found.
     */
    List<String> queryAllCategoryIDs();


    /**
     * The options which define the anchor mode of the place.
     * The anchor gives the way the place is represented and linked to the geo-location
     */
    enum VMEPlaceAnchorMode {
        /// Top left corner of the place will anchor the element to be placed
        TOP_LEFT,
        /// Top center of the place will anchor the element to be placed
        TOP_CENTER,
        /// Top right corner of the place will anchor the element to be placed
        TOP_RIGHT,
        /// Center left corner of the place will anchor the element to be placed
        CENTER_LEFT,
        /// Center of the element will anchor the element to be placed
        CENTER,
        /// Center right corner of the element will anchor the element to be placed
        CENTER_RIGHT,
        /// Bottom left corner of the place will anchor the element to be placed
        BOTTOM_LEFT,
        /// Bottom center of the element will anchor the element to be placed
        BOTTOM_CENTER,
        /// Bottom right corner of the element will anchor the element to be placed
        BOTTOM_RIGHT,
    }

    /**
     * define the altitude mode used for the place.
     * <p>
     * When Using {@link VMEPlaceAltitudeMode#ABSOLUTE} place will be defined with the full
     * 3D position x,y,z
     */
    enum VMEPlaceAltitudeMode {
        /**
         * ABSOLUTE takes the full x, y, z position, as described above.
         */
        RELATIVE,
        ABSOLUTE,
    }

    /**
     * define the display mode of the place.
     */
    enum VMEPlaceDisplayMode {
        /// Place is added to the scene
        INLAY,
        /// place is added on the screen.
        OVERLAY,
    }

    /**
     * The option which defines the size of a place. The scale represents the factor which is applied to the place.
     * <p>
     * For a field with field.scale = {scale:2.0, constantSizeDistance:5.0} the field
     * the place is scale up by 2.0 up to a distance from the camera of 5 meter.
     * After the place is scale down by the same factor as the camera distance inverse increases.
     */
    class VMEPlaceSize {
        /**
         * The place scaling factor that the place will receive to adapt its size to the screen.
         */
        public float mScale;
        /**
         * The distance from the camera to the place for which the place will be invariant.
         */
        public float mConstantSizeDistance;


        /**
         * With scale 2.0 and constantSizeDistance 5.0, the place is shown at twice its size up to
         * 5 m from the camera and shrinks as the camera moves farther away.
         */
        public VMEPlaceSize(float scale, float constantSizeDistance) {
            this.mScale = scale;
            this.mConstantSizeDistance = constantSizeDistance;
        }

        public VMEPlaceSize(float scale) {
            this.mScale = scale;
            this.mConstantSizeDistance = 0.0f; // default to non constant size
        }
    }

    /**
     * This class is use by place orientation to apply a translation and/or a rotation to the
     * point of interest placed on the scene.
     */
    class VMEPlaceOrientation {
        /**
         * The constructor is package-private, so code outside this package cannot subclass it.
         * Instances come only from the three factories below: Facing, Fixed or Flat.
         */
        VMEPlaceOrientation() {
        }

        /**
         * Create a place orientation which is facing always to the point of view camera.
         */
        public static VMEPlaceOrientation newPlaceOrientationFacing() {
            return new VMEPlaceOrientationFacing();
        }

        /**
         * Create a place orientation which is a fixed orientation.
         *
         * @param heading the angle head we want to give to the place. Angle should be expressed in degree.
         */
        public static VMEPlaceOrientation newPlaceOrientationFixed(float heading) {
            return new VMEPlaceOrientationFixed(heading);
        }

        /**
         * Create a place orientation which is flat orientation to the scene.
         */
        public static VMEPlaceOrientation newPlaceOrientationFlat() {
            return new VMEPlaceOrientationFlat();
        }

        public static class VMEPlaceOrientationFacing extends VMEPlaceOrientation{
            VMEPlaceOrientationFacing() {

            }
        }

        public static class VMEPlaceOrientationFixed extends VMEPlaceOrientation{
            /**
             * Heading in degrees, as passed to newPlaceOrientationFixed; it is public and can be
             * changed after creation.
             */
            public float mHeading;
            VMEPlaceOrientationFixed(float heading) {
                mHeading = heading;
            }
        }

        public static class VMEPlaceOrientationFlat extends VMEPlaceOrientation{
            VMEPlaceOrientationFlat() {

            }
        }
    }

    /**
     * This class defines the visibility depending on the altitude of the camera in meter.
     *<p/>
     * Visibility is computed between 0 to 1. 0 means the element is not visible, 1 means the element is fully visible.
     * When the altitude is below mStartVisible the visibility is 0 and the place is not found. As soon as the altitude is
     * above mFullyVisible the visibility is 1 and the place is displayed.
     * When the element is above mStartInvisible the visibility starts to decline up to 0 when the altitude of the camera is mFullyInvisible.
     */
    class VMEPlaceVisibilityRamp {

        /**
         * Package-private, so callers outside the package start from the default ramp and use the
         * setters. Neither this constructor nor the setters enforce the ascending order
         * startVisible, fullyVisible, startInvisible, fullyInvisible that the ramp description
         * assumes.
         */
        VMEPlaceVisibilityRamp(double startVisible, double fullVisible, double startInvisible,
                                 double fullInvisible) {
            mStartVisible = startVisible;
            mFullyVisible = fullVisible;
            mStartInvisible = startInvisible;
            mFullyInvisible = fullInvisible;
        }

        public VMEPlaceVisibilityRamp(){
            // By default the place is hidden below 2 m, fully visible from 5 m to 3000 m, and
            // fades out until hidden at 5000 m.
            mStartVisible = 2.0;
            mFullyVisible = 5.0;
            mStartInvisible = 3000.0;
            mFullyInvisible = 5000.0;
        }
        public double getFullyInvisible() {
            return mFullyInvisible;
        }
        public double getFullyVisible() {
            return mFullyVisible;
        }

        public double getStartInvisible() {
            return mStartInvisible;
        }

        public double getStartVisible() {
            return mStartVisible;
        }

        public void setFullyInvisible(double fullyInvisible) {
            mFullyInvisible = fullyInvisible;
        }

        public void setFullyVisible(double fullyVisible) {
            mFullyVisible = fullyVisible;
        }

        public void setStartInvisible(double startInvisible) {
            mStartInvisible = startInvisible;
        }

        public void setStartVisible(double startVisible) {
            mStartVisible = startVisible;
        }

        /**
         * All four values are camera altitudes in meters.
         */
        private double mStartVisible;
        private double mFullyVisible;
        private double mStartInvisible;
        private double mFullyInvisible;
    }

    /**
     * Receives one RouteResult per result, each sorted from the smallest to the largest distance
     * from the target.
     */
    interface VMEPlaceFilterCallback{
        /**
         * Delegate for notifying that the query places has finished.
         *
         * @param mapView the view which performed the query.<br/>
         * @param filter the place filter which completed.<br/>
         * @param routeResults contains an array of all routeResults. Each routeResult is sorted by distance
         *                from target to each key of the dictionary.
         *                Destinations are sorted from smallest to largest distance (VMERouteResult).
         */
        void placeFilterDidFinish(VMEMapView mapView, VMEPlaceFilter filter, List<VMEComputeRouteInterface.RouteResult> routeResults);

    }

    class VMEPlaceFilter {

        /**
         * Boxed so a null can be stored; the default is positive infinity, which means no radius
         * limit. Unboxing a null radius throws NullPointerException.
         */
        public Double getRadius() {
            return radius;
        }
        public void setRadius(Double  radius) {
            this.radius = radius;
        }
        public List<String> getRestrictToPlaceIDs() {
            return restrictToPlaceIDs;
        }
        /**
         * Stores the caller's list by reference, so later changes to that list change the filter.
         */
        public void setRestrictToPlaceIDs(List<String> restrictToPlaceIDs) {
            this.restrictToPlaceIDs = restrictToPlaceIDs;
        }
        public Boolean getRestrictToTargetLayer() {
            // True unless changed; like the radius, it can be set to null.
            return restrictToTargetLayer;
        }
        public void setRestrictToTargetLayer(Boolean restrictToTargetLayer) {
            this.restrictToTargetLayer = restrictToTargetLayer;
        }
        /**
         * Holds a VMEPosition or a String, depending on which constructor built the filter.
         */
        public Object getTarget() {
            return target;
        }

        /**
         * There is no setter for the target, so it is fixed at construction and is always a
         * VMEPosition or a String, or null if null was passed.
         */
        public VMEPlaceFilter(VMEPosition target){
            this.target = target;
        }
        public VMEPlaceFilter(String target){
            this.target = target;
        }

        /**
         * An object that defines where is the reference from which other distances are computed. Possible values :
            <p/>
            -VMEPosition
            -String PlaceID
         */
        private Object target;

        /**
         * Optional value. If set, searches only for the results within the radius in meters around the target.
         * Unlimited by default.
         */
        private Double radius = Double.POSITIVE_INFINITY;

        /**
         * Returns places closer to the target with the relative distance along the path from the closest target.
         * Possible values :
           <p/>
            -nil the filter will search for all types of places in the scene. If the user wants to search general places tags a general tag such as "place"
            can be used.
            -Array it must contain PlaceIDs then only the results with the PlaceID will be found. If it contains only
            tags (such as “oipf_place” or “oipf_building”), result will be filtered to show only the items associated with the tags.
            If it mixes places, tags then both will be handled.
         */
        private List<String> restrictToPlaceIDs = new ArrayList<>();

        /**
         * If true, only places in the same layer of the target object will be screened.
         */
        private Boolean restrictToTargetLayer = true;

    }

}
