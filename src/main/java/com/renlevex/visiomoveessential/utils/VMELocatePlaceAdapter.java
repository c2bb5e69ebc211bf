/*
 * Feeds a list view with venue categories and named places, filtered by a search text and an
 * optional selected category. The constructor, and later placeUpdated, collect every category and
 * active place from the DAOs, drop places without a name, sort categories before places by name,
 * and note whether any category is present. The inner Filter walks that sorted list, keeps
 * matching items paired with their index in it, and publishes the pairs as the list that getCount,
 * getItem and getView read. Until a filter pass has published, the adapter shows no rows. getView
 * builds either a place row with building and floor labels or a category row with its place count,
 * then passes the row to the optional styler.
 */
package com.renlevex.visiomoveessential.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.components.VMELocatePlaceView;
import com.renlevex.visiomoveessential.components.VMEResourceManager;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMECategory;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMESceneContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Items are plain Objects that are either VMEPlace or VMECategory, and each is told apart with
 * instanceof everywhere below.
 */
public class VMELocatePlaceAdapter extends BaseAdapter implements Filterable {

    //=== Public Inner Types --------------------------------------------------------------------------------------------------------------------------------------

    public class LocatePlaceFilter extends Filter {

        //=== Private Attributes --------------------------------------------------------------------------------------------------------------------------------------
        private String mCategoryID = "";

        //=== Public Overriding Methods --------------------------------------------------------------------------------------------------------------------------------

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<Pair<Long, Object>> tempList = new ArrayList<Pair<Long, Object>>();
            // id is incremented for every sorted item, including rejected ones, so a kept item's
            // id is its index in mSortedPlaceAndCategoryData; if only items 0 and 2 match, the
            // published pairs carry ids 0 and 2.
            Long id = Long.valueOf(0L);
            //constraint is the result from text you want to filter against.

            // Add places that match filter
            for (Object item : mSortedPlaceAndCategoryData) {
                // Keep place
                if (item instanceof VMEPlace) {
                    VMEPlace place = (VMEPlace) item;
                    // Name matching is a case-insensitive substring test, and an empty constraint
                    // matches every name. With no category selected and an empty constraint, this
                    // branch rejects every place, so only categories show unless there are none.
                    // With a category ID such as "c1" selected, a place is kept only if its
                    // categories contain "c1"; an empty constraint then lists all of them.
                    if (place.getName() != null && !place.getName().isEmpty() &&
                            place.getName().toUpperCase().contains(
                                    constraint.toString().toUpperCase()) &&
                            // VMEPlaces are searchable from :
                            (
                                    // - any category if category has not been set, unless constraint is empty so that categories are displayed instead
                                    (mCategoryID.isEmpty() && constraint.length() != 0) ||
                                            // - the selected category, here the place is necessarily attached to a category
                                            (place.getCategories() != null && place.getCategories().contains(mCategoryID))
                            ) &&
                            // user provided filter
                            (mCustomFilter == null || mCustomFilter.test(item))
                    ) {
                        Pair<Long, Object> pair = new Pair<Long, Object>(id, item);
                        tempList.add(pair);
                    } else if (!mContainsCategories && constraint.length() == 0 &&
                            (mCustomFilter == null || mCustomFilter.test(item))) {
                        // No categories to display: keep every place the user provided filter keeps when the constraint is empty
                        Pair<Long, Object> pair = new Pair<Long, Object>(id, item);
                        tempList.add(pair);
                    }
                }
                // Keep category
                else if (item instanceof VMECategory) {
                    VMECategory category = (VMECategory) item;
                    // With an empty constraint and no selected category, every named category
                    // passes, which gives the category list shown before any typing. Once a
                    // category is selected, no category row is ever kept.
                    if (category.getName() != null && !category.getName().isEmpty() &&
                            category.getName().toUpperCase().contains(
                                    constraint.toString().toUpperCase()) &&
                            // VMECategories are only searchable if category has not been set
                            mCategoryID.isEmpty() &&
                            // user provided filter
                            (mCustomFilter == null || mCustomFilter.test(item))
                    ) {
                        Pair<Long, Object> pair = new Pair<Long, Object>(id, item);
                        tempList.add(pair);
                    }
                }
                id++;
            }

            filterResults.values = tempList;
            filterResults.count = tempList.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs performFiltering off the UI thread and this method on it. Replacing the
            // list reference and then calling notifyDataSetChanged makes the list view query
            // getCount and getView again against the new pairs.
            mFilteredObjectList = (List<Pair<Long, Object>>) results.values;
            notifyDataSetChanged();
        }

        //=== Public Methods -----------------------------------------------------------------------------------------------------------------------------------------

        // Sets the category to be filtered
        public void setCategoryID(String categoryID) {
            // An empty ID means no category is selected. The value is only read during the next
            // filtering pass, so callers must filter again after changing it.
            mCategoryID = categoryID;
        }
    }

    //=== Private Inner Types ------------------------------------------------------------------------------------------------------------------------------------
    // Orders categories before places, then each group by name ignoring case
    private class ComparatorDisplayOrder implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            String s1 = "";
            String s2 = "";
            if (o1 instanceof VMECategory) {
                // Place me first if 'o2' is a VMEPlace
                if (o2 instanceof VMEPlace)
                    return -1;
                else if (o2 instanceof VMECategory) {
                    // The reference test treats two null names as equal. After it, a null name
                    // sorts before any non-null name.
                    if (((VMECategory) o1).getName() == ((VMECategory) o2).getName())
                        return 0;

                    if (((VMECategory) o1).getName() == null)
                        return -1;
                    if (((VMECategory) o2).getName() == null)
                        return 1;
                    // Both are VMECategory so compare the VMECategory names
                    s1 = ((VMECategory) o1).getName();
                    s2 = ((VMECategory) o2).getName();
                } else
                    return 0;
            } else if (o1 instanceof VMEPlace) {
                // Place me last if 'o2' is VMECategory
                if (o2 instanceof VMECategory)
                    return 1;
                else if (o2 instanceof VMEPlace) {
                    // Both are VMEPlace so compare the VMEPlace names
                    if (((VMEPlace) o1).getName() == ((VMEPlace) o2).getName())
                        return 0;

                    if (((VMEPlace) o1).getName() == null)
                        return -1;
                    if (((VMEPlace) o2).getName() == null)
                        return 1;

                    s1 = ((VMEPlace) o1).getName();
                    s2 = ((VMEPlace) o2).getName();
                } else
                    return 0;
            } else
                return 0;

            // Ignoring case puts "apple" before "Banana"; a plain compareTo would put "Banana"
            // first, because 'B' has a lower code than 'a'. Mixed or unknown types returned 0
            // earlier and never reach this line.
            return s1.compareToIgnoreCase(s2);
        }
    }

    //=== Private Attributes --------------------------------------------------------------------------------------------------------------------------------------

    // Layout resources
    private static final int kPlaceViewResource = R.layout.place_view;
    private static final int kCategoryViewResource = R.layout.category_view;

    // List filtering
    private LocatePlaceFilter mFilter;
    /**
     * The predicate is applied to places and categories alike. When it is null, every item passes
     * this test.
     */
    private VMELocatePlaceFilter mCustomFilter;

    // Objects lists
    private List<Object> mSortedPlaceAndCategoryData;
    /**
     * Holds pairs of the item's index in the sorted list and the item. It stays null until the
     * first filter pass publishes.
     */
    private List<Pair<Long, Object>> mFilteredObjectList;

    // Styling
    private VMELocatePlaceStyler mStyler;
    // This flag determines whether the data to display, i.e. the sorted data, contains at least one category
    private boolean mContainsCategories = false;

    private ComparatorDisplayOrder mComparatorDisplayOrder;
    private Context mContext;

    private VMEPoiDao mPoiDao;
    private VMEPlaceDao mPlaceDao;
    private VMECategoryDao mCategoryDao;
    private VMEResourceManager mResourceManager;
    private VMELocatePlaceView mLocatePlaceView;

    //=== Public Constructor -------------------------------------------------------------------------------------------------------------------------------------

    public VMELocatePlaceAdapter(Context context, VMEResourceManager resourceManager,
                                 VMELocatePlaceView locatePlaceView,
                                 VMEPoiDao poiDao, VMEPlaceDao placeDao,
                                 VMECategoryDao categoryDao) {
        this.mComparatorDisplayOrder = new ComparatorDisplayOrder();

        this.mContext = context;

        this.mPoiDao = poiDao;
        this.mPlaceDao = placeDao;
        this.mCategoryDao = categoryDao;
        this.mResourceManager = resourceManager;
        this.mLocatePlaceView = locatePlaceView;

        // Runs after the DAOs and comparator are assigned, because it reads all of them.
        cleanAndSortObjects();
    }

    //=== Private Methods ----------------------------------------------------------------------------------------------------------------------------------------

    // Sorts all objects of the venue layout to display them from list view
    // Updates sorted data from placeData and categoryData
    private void cleanAndSortObjects() {
        List<Object> rawPlacesAndCategories = getRawPlaceAndCategoryObjects();
        List<Object> displayablePlacesAndCategories = getCategoriesAndDisplayablePlaces(
                rawPlacesAndCategories);
        // Categories first, then sort by name
        Collections.sort(displayablePlacesAndCategories, mComparatorDisplayOrder);

        // Assigning a new list replaces the reference rather than editing the previous list in
        // place.
        mSortedPlaceAndCategoryData = new ArrayList<Object>(displayablePlacesAndCategories);

        // The flag must be refreshed after every rebuild, because the filter's empty-constraint
        // branch depends on it to decide whether to list all places.
        updateSortedDataContainsCategories();
    }

    /**
     * Scans the whole sorted list for each call, so only named, active places are counted. The
     * method is called once per category row drawn.
     */
    private int countPlaces(VMECategory category) {
        int count = 0;
        for (Object item : mSortedPlaceAndCategoryData) {
            // Keep place
            if (item instanceof VMEPlace) {
                VMEPlace place = (VMEPlace) item;
                if (place.getCategories() != null && place.getCategories().contains(
                        category.getID())) {
                    // Found matching place
                    ++count;
                }
            }
        }

        return count;
    }

    // Returns only categories and places that are to be displayed
    private List<Object> getCategoriesAndDisplayablePlaces(List<Object> rawPlacesAndCategories) {
        // Places with a null or empty name are dropped. Categories are kept whatever their name,
        // but the filter later shows only named ones. Null entries fail both instanceof checks and
        // are dropped here.
        List<Object> displayablePlacesAndCategories = new ArrayList<Object>();
        for (Object item : rawPlacesAndCategories) {
            // Filter displayable places
            if (item instanceof VMEPlace) {
                VMEPlace place = (VMEPlace) item;
                // Keep place if it has a non-empty name
                if (place.getName() != null && !place.getName().contentEquals("")) {
                    displayablePlacesAndCategories.add(item);
                }
            }
            // Add all categories
            else if (item instanceof VMECategory) {
                displayablePlacesAndCategories.add(item);
            }
        }
        return displayablePlacesAndCategories;
    }

    // Collects all categories and active places from the DAOs, they must not have been cleaned yet
    private List<Object> getRawPlaceAndCategoryObjects() {
        List<Object> rawPlacesAndCategories = new ArrayList<Object>();

        List<String> categoriesToSort = mCategoryDao.getAllIDs();
        for (String id : categoriesToSort) {
            // If get returns null for an ID, the entry is null. The comparator returns 0 for it,
            // and getCategoriesAndDisplayablePlaces drops it, so it never reaches the sorted data.
            rawPlacesAndCategories.add(mCategoryDao.get(id));
        }

        // Iterate over a copy of the active place IDs
        List<String> places = new ArrayList<>(mPlaceDao.getActiveIDs());
        for (String id : places) {
            rawPlacesAndCategories.add(mPlaceDao.get(id));
        }
        return rawPlacesAndCategories;
    }

    // Determines if the sorted data contains at least one category
    private void updateSortedDataContainsCategories() {
        // Resetting first means a rebuild that drops every category clears the flag.
        mContainsCategories = false;
        for (Object item : mSortedPlaceAndCategoryData) {
            // Found a category
            if (item instanceof VMECategory) {
                mContainsCategories = true;
                break;
            }
        }
    }

    //=== Public Overriding Methods  -----------------------------------------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        // Before any filter pass has published, the list is null and the view shows zero rows.
        return mFilteredObjectList != null ? mFilteredObjectList.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // A single filter is created on first use and reused afterwards, so a category set through
        // setCategoryID stays in effect across later getFilter calls.
        if (mFilter == null)
            mFilter = new LocatePlaceFilter();

        return mFilter;
    }

    @Override
    public Object getItem(int position) {
        // An index at or past the end returns null. getView then takes its last branch for that
        // row.
        if (mFilteredObjectList != null && position < mFilteredObjectList.size())
            return mFilteredObjectList.get(position).second;
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's index in the sorted list, not the row position. For example, the
        // third sorted item gets id 2 even if it is the first row shown.
        return mFilteredObjectList.get(position).first;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);

        // Cell building
        View view = null;
        // Place view
        if (item instanceof VMEPlace) {
            // Reuse view
            if (convertView != null && convertView.getId() == R.id.locate_place_view_list_place_item)
                view = convertView;
            else {
                // Create new view
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // convertView is reused only when its id is the place row id, so a recycled
                // category row is never filled in as a place.
                view = vi.inflate(kPlaceViewResource, parent, false);
            }
            // Create the background drawable
            int colorPairs[][] = {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}};
            // ColorStateList picks the color of the first matching state set, so an enabled row
            // uses the theme's primary color and a disabled one the disabled button color.
            int setOfColors[] = {mLocatePlaceView.getTheme().getColorPrimary(), mLocatePlaceView.getTheme().getButtonColorDisabled()};
            ColorStateList colorList = new ColorStateList(colorPairs, setOfColors);

            VMEGradientDrawable gradientDrawable = new VMEGradientDrawable();
            gradientDrawable.setColorStateList(colorList);
            // setBackground only exists from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                view.setBackgroundDrawable(gradientDrawable);
            else
                view.setBackground(gradientDrawable);
            // IMAGE
            VMEPlace place = (VMEPlace) item;
            final ImageView itemImage = (ImageView) view.findViewById(R.id.item_image);
            // Clears the image before the icon loads through the callback, so a recycled row does
            // not keep the previous item's icon meanwhile.
            itemImage.setImageDrawable(null);
            String icon = place.getIcon();
            if (icon != null) {
                mResourceManager.getDrawable(icon, new VMEResourceManager.VMEDrawableReadyCallback() {
                    @Override
                    public void onDrawableReady(Drawable drawable) {
                        itemImage.setImageDrawable(drawable);
                    }
                });
            }
            // NAME
            final TextView placeText = (TextView) view.findViewById(R.id.place_text);
            placeText.setText(place.getName());
            placeText.setTextColor(mLocatePlaceView.getTheme().getTextColorPrimary());
            // BUILDING / FLOOR LABELS
            final TextView buildingLabel = (TextView) view.findViewById(R.id.place_building_text);
            final TextView floorLabel = (TextView) view.findViewById(R.id.place_floor_text);
            buildingLabel.setTextColor(mLocatePlaceView.getTheme().getTextColorSecondary());
            floorLabel.setTextColor(mLocatePlaceView.getTheme().getTextColorSecondary());

            final VgPOIDescriptor descriptor = mPoiDao.get(place.getID());
            // Without a descriptor for the place ID, both labels are cleared so a recycled row
            // shows no stale building or floor.
            if (descriptor == null) {
                buildingLabel.setText(null);
                floorLabel.setText(null);
            } else {
                // The scene is found from the descriptor's layer name. Its building and floor IDs
                // are then used as keys into the venue layout's building and floor maps.
                final VMESceneContext sceneContext = mLocatePlaceView.getVenueLayout().getSceneForLayerName(descriptor.getMLayerName());

                if (!sceneContext.isOutside()) {
                    VMEBuilding building = mLocatePlaceView.getVenueLayout().mBuildings.get(sceneContext.getBuildingID());
                    if (building != null) {
                        buildingLabel.setText(building.mName);
                        VMEFloor floor = building.mFloors.get(sceneContext.getFloorID());
                        if (floor != null) {
                            floorLabel.setText(floor.mName);
                        }
                    }
                } else {
                    // For an outside scene, the venue name stands in for the building and the
                    // floor label is left empty.
                    buildingLabel.setText(mLocatePlaceView.getVenueLayout().mName);
                    floorLabel.setText(null);
                }
            }

        } else if (item instanceof VMECategory) { // Category
            VMECategory category = (VMECategory) item;
            // ------------------------
            // Reuse view
            if (convertView != null && convertView.getId() == R.id.locate_place_view_list_category_item)
                view = convertView;

                // Create new view
            else {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Same reuse rule as for places, keyed on the category row id.
                view = vi.inflate(kCategoryViewResource, parent, false);
            }
            //Create the background drawable
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Category rows get a light primary fill with a dark primary border whose width is
            // border_width.
            gradientDrawable.setColor(mLocatePlaceView.getTheme().getColorPrimaryLight()); // Background color
            gradientDrawable.setStroke((int) mLocatePlaceView.mView.getContext().getResources().getDimension(R.dimen.border_width), mLocatePlaceView.getTheme().getColorPrimaryDark()); // Border
            Drawable layers[] = {gradientDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(layers);

            int spacingDimension = (int) mLocatePlaceView.mView.getContext().getResources().getDimension(R.dimen.border_width);
            // For every row but the first, the single layer is inset by minus the border width at
            // the top. This moves its top stroke above the row's upper edge. With a border of 2
            // px, the inset is -2 and row 0 keeps 0.
            if (position != 0)
                spacingDimension = -spacingDimension;
            else
                spacingDimension = 0;

            layerDrawable.setLayerInset(0,
                    0, //left
                    spacingDimension, //top
                    0, //right
                    0); //bottom

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                view.setBackgroundDrawable(layerDrawable);
            else
                view.setBackground(layerDrawable);

            // IMAGE
            final ImageView itemImage = (ImageView) view.findViewById(R.id.item_image);
            // Same clearing as for place icons, for the same recycled-row reason.
            itemImage.setImageDrawable(null);
            String icon = category.getIcon();
            if (icon != null) {
                mResourceManager.getDrawable(icon, new VMEResourceManager.VMEDrawableReadyCallback() {
                    @Override
                    public void onDrawableReady(Drawable drawable) {
                        itemImage.setImageDrawable(drawable);
                    }
                });
            }
            // NAME
            final TextView categoryText =
                    (TextView) view.findViewById(R.id.category_text);
            categoryText.setText(category.getName());
            categoryText.setTextColor(mLocatePlaceView.getTheme().getTextColorPrimary());

            // COUNT PLACES
            int placesCount = countPlaces(category);

            TextView placesCountText = (TextView) view.findViewById(R.id.category_details_text);
            // The plural form is chosen by placesCount and then filled in with it, so 1 and 5 can
            // use different wordings.
            placesCountText.setText(String.format(mContext.getResources().getQuantityString(R.plurals.LocatePlaceView_Places, placesCount), placesCount));
            placesCountText.setTextColor(mLocatePlaceView.getTheme().getTextColorSecondary());
        } else {
            // For anything that is neither a place nor a category, such as the null from an
            // out-of-range position, convertView is returned as is.
            view = convertView;
        }

        // Apply user styling
        if (mStyler != null)
            mStyler.styleView(view, item);

        return view;
    }

    //=== Public Methods -----------------------------------------------------------------------------------------------------------------------------------------
    public void placeUpdated() {
        // Rebuilds and resorts the data but neither refilters nor notifies the view. Shown rows
        // change only after the next filter pass publishes.
        cleanAndSortObjects();
    }

    public void setCustomFilter(VMELocatePlaceFilter customFilter) {
        // Read during filtering, so it takes effect on the next filter pass.
        mCustomFilter = customFilter;
    }

    public void setStyler(VMELocatePlaceStyler styler) {
        // Applied in getView, so it affects rows as they are next drawn.
        mStyler = styler;
    }
}
