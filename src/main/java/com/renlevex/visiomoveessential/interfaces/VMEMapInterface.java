package com.renlevex.visiomoveessential.interfaces;

import com.renlevex.visiomoveessential.model.VMECameraHeadingCurrent;
import com.renlevex.visiomoveessential.model.VMECameraHeadingPOI;
import com.renlevex.visiomoveessential.model.VMECameraHeadingValue;
import com.renlevex.visiomoveessential.model.VMESceneUpdateVenue;
import com.renlevex.visiomoveessential.model.VMEViewMode;

import java.util.Collections;
import java.util.List;

/**
 * This interface gathers all categories of point of interests linked to the map.
 * <br/>Using this interface the user interacts with the three following part of the map:
 * the ‘Scene’ as the geo-referenced representation of the venue,
 * the ‘Place’ as point of interests,
 * the ‘Overlay’ as representation on the screen of information linking point of interests.
 */
public interface VMEMapInterface {

    /**
     * Animates the camera with the camera update.
     *
     * @param cameraUpdate
     */
    void animateCamera(CameraUpdate cameraUpdate);

    /**
     * Once the camera position is updated with the camera update, triggers the given
     * completion handler implementing the {@link VMEAnimationCallback} method.
     *
     * @param cameraUpdate
     * @param duration The duration of animation.
     * @param completionHandler
     */
    void animateCamera(CameraUpdate cameraUpdate, float duration,
                       VMEAnimationCallback completionHandler);

    /**
     * Animates the map scene.
     *
     * @param sceneUpdate
     */
    void animateScene(SceneUpdate sceneUpdate);

    /**
     * Immediately updates the scene with the update params.
     *
     * @param sceneUpdate
     */
    void updateScene(SceneUpdate sceneUpdate);

    /**
     * Immediately updates the camera with the update params.
     *
     * @param cameraUpdate
     */
    void updateCamera(CameraUpdate cameraUpdate);

    /**
     * Use this class to generate extension classes to VMECameraHeading.<br/>
     * The CameraHeading class contains abstract values to use with the camera.<br/>
     * Define a camera heading to be used with the VMESceneUpdate.
     */
    class CameraHeading {

        /**
         * Protected constructor.
         */
        protected CameraHeading() {
        }

        /**
         * Create a VMECameraHeading with the current heading of the camera.
         *
         * @return The VMECameraHeading.
         */
        public static CameraHeading newCurrent() {
            // Each call returns a new instance.
            return new VMECameraHeadingCurrent();
        }

        /**
         * Create a VMECameraHeading targeting a specific <code>heading</code>.
         *
         * @param heading The new heading.
         * @return The VMECameraHeading.
         */
        public static CameraHeading newHeading(float heading) {
            return new VMECameraHeadingValue(heading);
        }

        /**
         * Create a VMECameraHeading targeting to orient the camera towards a place specified by
         * <code>placeID</code> coordinates.
         *
         * @param placeID The place ID which defines the target.
         * @return The VMECameraHeading.
         */
        public static CameraHeading newPlaceID(String placeID) {
            return new VMECameraHeadingPOI(placeID);
        }

    }

    /**
     * This class describes the scene. It create a venue scene which represent the displayed venue.
     */
    class SceneUpdate {

        /**
         * Protected constructor.
         */
        protected SceneUpdate() {
        }

        /**
         * Update the scene to go into the view mode <code>viewMode</code>.
         *
         * @param viewMode The targeted view mode.
         * @return The VMESceneUpdate.
         */
        public static SceneUpdate newViewMode(VMEViewMode viewMode) {
            // Building and floor IDs are both passed as null; the other two factories fill exactly
            // one of them.
            return new VMESceneUpdateVenue(viewMode, null, null);
        }

        /**
         * Update the scene to go into the view mode <code>viewMode</code> targeting a specific
         * building <code>buildingID</code>.
         *
         * @param viewMode The targeted view mode.
         * @param buildingID The building ID which defines the targeted building.
         * @return The VMESceneUpdate.
         */
        public static SceneUpdate newViewModeBuildingID(VMEViewMode viewMode, String buildingID) {
            return new VMESceneUpdateVenue(viewMode, buildingID, null);
        }

        /**
         * Update the scene to go into the view mode <code>viewMode</code> targeting a
         * floor which ID is <code>floorID</code>.
         *
         * @param viewMode The targeted view mode.
         * @param floorID  The floor ID which defines the targeted floor.
         * @return The VMESceneUpdate.
         */
        public static SceneUpdate newViewModeFloorID(VMEViewMode viewMode, String floorID) {
            return new VMESceneUpdateVenue(viewMode, null, floorID);
        }
    }

    /**
     * This class represents camera update.
     */
    class CameraUpdate {
        private VMEViewMode viewMode;
        private CameraHeading heading;

        private double minAltitude;
        private double maxAltitude;

        /**
         * Wildcard list because targets can be positions, places or locals.
         */
        private List<?> targets;

        private int paddingTop;
        private int paddingBottom;
        private int paddingLeft;
        private int paddingRight;

        /**
         * Copies the builder's values at build time, so later builder calls do not change this
         * update. The targets list is the same object given to setTargets, so changes made to that
         * list still show through.
         */
        protected CameraUpdate(Builder builder) {
            this.targets = builder.targets;
            this.viewMode = builder.viewMode;
            this.heading = builder.heading;
            this.minAltitude = builder.minAltitude;
            this.maxAltitude = builder.maxAltitude;
            this.paddingBottom = builder.paddingBottom;
            this.paddingTop = builder.paddingTop;
            this.paddingLeft = builder.paddingLeft;
            this.paddingRight = builder.paddingRight;
        }

        /**
         * Gets the camera heading
         *
         * @return heading position.
         */
        public CameraHeading getHeading() {
            return heading;
        }

        /**
         * Gets the camera maximum altitude.
         *
         * @return camera maximum altitude.
         */
        public double getMaxAltitude() {
            return maxAltitude;
        }

        /**
         * Gets the camera minimum altitude.
         *
         * @return camera minimum altitude.
         */
        public double getMinAltitude() {
            return minAltitude;
        }

        /**
         * Gets the padding bottom of the camera update
         *
         * @return padding bottom
         */
        public int getPaddingBottom() {
            return paddingBottom;
        }

        /**
         * Gets the padding left of the camera update
         *
         * @return padding left
         */
        public int getPaddingLeft() {
            return paddingLeft;
        }

        /**
         * Gets the padding right of the camera update
         *
         * @return padding right
         */
        public int getPaddingRight() {
            return paddingRight;
        }

        /**
         * Gets the padding top of the camera update
         *
         * @return padding top
         */
        public int getPaddingTop() {
            return paddingTop;
        }

        /**
         * Gets the targets of the camera update
         *
         * @return The list of targets
         */
        public List<?> getTargets() {
            // Returns the stored list itself; with the builder default it is
            // Collections.emptyList(), which rejects modification.
            return targets;
        }

        /**
         * Gets view mode
         *
         * @return the view mode
         */
        public VMEViewMode getViewMode() {
            return viewMode;
        }

        /**
         * Builder to generate a VMECameraUpdate.
         */
        public static class Builder {
            /**
             * Defaults give an update with an unknown view mode, the current camera heading, no
             * altitude limits, no targets and zero padding.
             */
            private VMEViewMode viewMode = VMEViewMode.UNKNOWN;
            /**
             * Each Builder gets its own heading object from newCurrent.
             */
            private CameraHeading heading = CameraHeading.newCurrent();
            /**
             * NaN means no limit; test for it with Double.isNaN, since NaN never compares equal to
             * itself.
             */
            private double minAltitude = Double.NaN;
            private double maxAltitude = Double.NaN;
            private List<?> targets = Collections.emptyList();

            private int paddingTop = 0;
            private int paddingBottom = 0;
            private int paddingLeft = 0;
            private int paddingRight = 0;


            public Builder() {
            }

            /**
             * May be called more than once; each call yields a separate CameraUpdate from the
             * builder's current values.
             */
            public CameraUpdate build() {
                return new CameraUpdate(this);
            }

            /**
             * Sets the VMECameraHeading of the represented by camera update.
             *
             * @param heading The camera heading. The map will rotate to fix the camera direction
             *                to the new {@link CameraHeading} indicated in the argument.
             * @return this builder with updated heading.
             */
            public Builder setHeading(CameraHeading heading) {
                // Stored as given; a null replaces the current-heading default.
                this.heading = heading;
                return this;
            }

            /**
             * Sets the maximum altitude of the camera.
             *
             * @param altitude The max altitude.
             *                 If you prefer no constraint on the maximum altitude, use
             *                 {@link Double#NaN}.
             * @return The {@link CameraUpdate.Builder}.
             */
            public Builder setMaxAltitude(double altitude) {
                maxAltitude = altitude;
                return this;
            }

            /**
             * Sets the minimum altitude of the camera.
             *
             * @param altitude The min altitude.
             *                 If you prefer no constraint on the minimum altitude, use
             *                 {@link Double#NaN}.
             * @return The {@link CameraUpdate.Builder}.
             */
            public Builder setMinAltitude(double altitude) {
                minAltitude = altitude;
                return this;
            }

            /**
             * Sets the padding bottom of the camera update
             *
             * @param padding bottom
             * @return this builder with updated padding bottom
             */
            public Builder setPaddingBottom(int padding) {
                paddingBottom = padding;
                return this;
            }

            /**
             * Sets the padding left of the camera update
             *
             * @param padding left
             * @return this builder with updated padding left
             */
            public Builder setPaddingLeft(int padding) {
                paddingLeft = padding;
                return this;
            }

            /**
             * Sets the padding right of the camera update
             *
             * @param padding right
             * @return this builder with updated padding right
             */
            public Builder setPaddingRight(int padding) {
                paddingRight = padding;
                return this;
            }

            /**
             * Sets the padding top of the camera update
             *
             * @param padding top
             * @return this builder with updated padding top
             */
            public Builder setPaddingTop(int padding) {
                paddingTop = padding;
                return this;
            }

            /**
             * Sets the target(s) of the camera.
             *
             * @param targets Defines the camera targets i.e. the focused objects.
             *                The array can be empty or nil.
             *                All elements of the array should be of the same type.
             *                Type should be one of :
             *                <p/>
             *                -VMEPosition
             *                -VMEPlace
             *                -VMELocal
             * @return this builder with updated targets
             */
            public Builder setTargets(List<?> targets) {
                // Stored by reference, and null is accepted, in which case getTargets returns
                // null. Element types are not checked here.
                this.targets = targets;
                return this;
            }

            /**
             * Sets the view mode of the camera.
             *
             * @param viewMode The view mode.
             * @return this builder with updated view mode
             */
            public Builder setViewMode(VMEViewMode viewMode) {
                this.viewMode = viewMode;
                return this;
            }
        }
    }
}
