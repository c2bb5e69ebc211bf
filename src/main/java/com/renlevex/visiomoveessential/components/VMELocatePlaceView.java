/*
 * A place-search panel that runs as a framework component and is driven by signals. A request
 * signal stores the receiver ID, title, styler and custom filter. The parameters signal stores the
 * theme and colours the panel. The place-data signal builds the list adapter, and later data
 * changes make the list filter again. Tapping a category narrows the list and shows a removable
 * tag. Tapping a place, the dismiss button or Back broadcasts a finish signal to the stored
 * receiver, carrying the place ID or null.
 */
package com.renlevex.visiomoveessential.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMECategory;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceFinishSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataAddedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataRemovedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataUpdatedSignal;
import com.renlevex.visiomoveessential.utils.VMELocatePlaceAdapter;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as a framework component and as a view the host adds and removes. Its inner
 * handler classes receive the signals, and filtering depends on an adapter that exists only after
 * place data has loaded.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
@Component
public class VMELocatePlaceView extends VgAfComponent implements VMEViewInterface {

    // Debug
    private static final String TAG = "VisioMoveEssential";

    // Managers
    private VMEResourceManager mResourceManager;

    // Data
    private VMEVenueLayout mVenueLayout;
    // The theme stays null until the parameters signal arrives. loadTheme checks for that, but
    // addCategoryView reads the theme without a check.
    private VMETheme mTheme;

    // View
    public LinearLayout mView;
    // Each child view is looked up once in the constructor from the inflated layout and reused for
    // the life of the component.
    private SearchView mSearchTextView;
    private TextView mTitleTextView;
    private RelativeLayout mHeaderView;
    private LinearLayout mSearchGroupContainerView;
    private ImageButton mDismissButton;
    private ListView mListView;

    // An empty string means no category is selected. The value goes to the filter on every full
    // refilter, so it must already be set before performFilteringWithSearchBarAndCategory runs.
    private String mCategoryID;

    // Adapter
    private VMELocatePlaceAdapter mAdapter;

    // Receiver of the finish signal
    private UUID mReceiverId;

    /**
     * Constructor
     *
     * @param stateMachine The component's state machine.
     * @param componentDefinition A JSON object containing the definition of the object.
     * @throws JSONException Throws a JSONException when the JSON object does not match the expected component definition.
     */
    public VMELocatePlaceView(VgAfStateMachine stateMachine, JSONObject componentDefinition) throws JSONException {
        super(stateMachine, componentDefinition);

        // The panel starts with no category selected.
        mCategoryID = "";

        // The layout is inflated without a parent, so it has no layout params until addView gives
        // it the caller's params.
        LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        mView = (LinearLayout) inflater.inflate(R.layout.locate_place_view, null);

        mSearchTextView = mView.findViewById(R.id.searchText);
        mTitleTextView = mView.findViewById(R.id.searchTitle);
        mHeaderView = mView.findViewById(R.id.locatePlaceHeader);
        mSearchGroupContainerView = mView.findViewById(R.id.searchTagContainer);
        mDismissButton = mView.findViewById(R.id.dismissButton);
        mListView = mView.findViewById(R.id.listView);

        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null place ID tells the receiver that the panel closed with no place selected.
                mStateMachine.sendBroadcast(new VMELocatePlaceFinishSignal(mReceiverId, null));
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows that are not enabled ignore taps. An enabled row holds either a category or
                // a place, and each kind takes a different branch.
                if (view.isEnabled()) {
                    Object object = mAdapter.getItem(position);
                    if (object instanceof VMECategory) {
                        VMECategory category = (VMECategory) object;
                        // For a category, the ID is stored, the typed text is cleared and a tag is
                        // shown. The list is then filtered again with the new category, and the
                        // keyboard is hidden so more of the list is visible.
                        mCategoryID = category.getID();
                        mSearchTextView.setQuery("", false);
                        addCategoryView(category);
                        performFilteringWithSearchBarAndCategory();
                        hideSoftInputFromWindow();
                    } else if (object instanceof VMEPlace) {
                        // For a place, the category is cleared and the place's ID goes to the
                        // receiver named by the last request signal.
                        mCategoryID = "";
                        VMEPlace place = (VMEPlace) object;
                        VMELocatePlaceFinishSignal locatePlaceFinishSignal = new VMELocatePlaceFinishSignal(mReceiverId, place.getID());
                        mStateMachine.sendBroadcast(locatePlaceFinishSignal);
                    }
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The keyboard is hidden only when the user starts dragging the list. Flings that
                // continue on their own and scrolls started in code leave it alone.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftInputFromWindow();
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {}
        });

        mSearchTextView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                // Returning false lets SearchView handle a submit in its own way. Filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Only the query is passed here, and the category ID is not set again. The list
                // then scrolls back to its first row so the newest matches are in view.
                mAdapter.getFilter().filter(query);
                mListView.smoothScrollToPosition(0);
                return true;
            }
        });
    }

    /*
     * VMEViewInterface methods
     */

    @Override
    public void addView(ViewGroup viewGroup, RelativeLayout.LayoutParams layoutParams) {
        // The caller decides where the panel sits inside its parent.
        mView.setLayoutParams(layoutParams);

        Animation slideInRight = AnimationUtils.loadAnimation(mStateMachine.getContext(), R.anim.slide_in_right);
        mView.startAnimation(slideInRight);

        // A view that already has a parent can't be added again without an exception. A panel
        // shown a second time before its removal was posted is therefore only animated in.
        if (mView.getParent() == null) {
            viewGroup.addView(mView);
        }

        // Each opening starts with an empty query and the search field expanded and ready for
        // input.
        mSearchTextView.setQuery("", true);
        mSearchTextView.onActionViewExpanded();

        // Any category tag left from the last use is dropped, and the list is filtered again with
        // no category.
        removeCategoryView();
        performFilteringWithSearchBarAndCategory();
    }

    @Override
    public void removeView(final ViewGroup viewGroup) {
        // The keyboard is hidden first, while the search field still belongs to the window.
        hideSoftInputFromWindow();

        Animation slideOutRight = AnimationUtils.loadAnimation(mStateMachine.getContext(), R.anim.slide_out_right);
        slideOutRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is removed on a later pass of the message loop instead of inside the
                // animation callback, so the hierarchy doesn't change while the animation is still
                // finishing.
                viewGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        viewGroup.removeView(mView);
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // The search field collapses before the slide-out starts.
        mSearchTextView.onActionViewCollapsed();
        mView.startAnimation(slideOutRight);
    }

    @Override
    public int getViewID() {
        // The host uses this ID to find the panel's view.
        return R.id.locatePlaceBackground;
    }

    /**
     * Manage key event
     * @param v View.
     * @param keyCode Code of the key
     * @param event Event
     * @return Return true if the key was handled
     */
    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public boolean onKeyHandler(View v, int keyCode, KeyEvent event) {
        boolean bRet;

        // Only the key-up of Back is acted on, so one press sends one finish signal rather than
        // one for down and one for up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            VMELocatePlaceFinishSignal locatePlaceFinishSignal = new VMELocatePlaceFinishSignal(mReceiverId, null);
            mStateMachine.sendBroadcast(locatePlaceFinishSignal);
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }

    /*
     * Component
     */

    @SignalHandler (signal = VMELocatePlaceRequestSignal.class)
    public class LocatePlaceRequestReceiver extends VgAfSignalHandler<VMELocatePlaceRequestSignal> {
        @Override
        public void handleSignal(VMELocatePlaceRequestSignal locatePlaceRequestSignal) {
            // The receiver ID is kept for every later finish signal. Styler and filter go straight
            // to the adapter, so this signal must come after place data has loaded.
            mReceiverId = locatePlaceRequestSignal.mReceiverId;
            mTitleTextView.setText(locatePlaceRequestSignal.mTitle);
            mAdapter.setStyler(locatePlaceRequestSignal.mStyler);
            mAdapter.setCustomFilter(locatePlaceRequestSignal.mFilter);
        }
    }

    @SignalHandler (signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedReceiver extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal parametersLoadedSignal) {
            // The venue layout is only stored here, and callers read it back through
            // getVenueLayout.
            mVenueLayout = parametersLoadedSignal.mVenueLayout;
            mTheme = parametersLoadedSignal.mTheme;
            // The theme is applied as soon as it arrives. With a null theme loadTheme does
            // nothing.
            loadTheme();
        }
    }

    @SignalHandler (signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedReceiver extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataLoadedSignal placeDataLoadedSignal) {
            //noinspection ConstantConditions
            mResourceManager = (VMEResourceManager) mStateMachine.getComponent("resourceManager");
            // Each load builds a new adapter from the POI, place and category DAOs and replaces
            // any earlier one on the list. It is then filtered right away with the current query
            // and category.
            mAdapter = new VMELocatePlaceAdapter(mStateMachine.getContext(), mResourceManager, VMELocatePlaceView.this,
                    placeDataLoadedSignal.mPoiDao, placeDataLoadedSignal.mPlaceDao, placeDataLoadedSignal.mCategoryDao);
            mListView.setAdapter(mAdapter);
            performFilteringWithSearchBarAndCategory();
        }
    }

    @SignalHandler (signal = VMEPlaceDataAddedSignal.class)
    public class PlaceDataAddedReceiver extends VgAfSignalHandler<VMEPlaceDataAddedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataAddedSignal placeDataAddedSignal) {
            // The adapter is told the place data changed, and the list is filtered again so it
            // keeps the current query and category.
            mAdapter.placeUpdated();
            performFilteringWithSearchBarAndCategory();
        }
    }

    @SignalHandler (signal = VMEPlaceDataRemovedSignal.class)
    public class PlaceDataRemovedReceiver extends VgAfSignalHandler<VMEPlaceDataRemovedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataRemovedSignal placeDataRemovedSignal) {
            // A removed place is handled the same way as an added one: the adapter refreshes, then
            // the list filters again.
            mAdapter.placeUpdated();
            performFilteringWithSearchBarAndCategory();
        }
    }

    @SignalHandler (signal = VMEPlaceDataUpdatedSignal.class)
    public class PlaceDataUpdatedReceiver extends VgAfSignalHandler<VMEPlaceDataUpdatedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataUpdatedSignal placeDataUpdatedSignal) {
            // An updated place also refreshes the adapter and filters the list again.
            mAdapter.placeUpdated();
            performFilteringWithSearchBarAndCategory();
        }
    }

    /*
     * Getters
     */

    public VMETheme getTheme() {
        // Returns null until the parameters signal has been handled.
        return mTheme;
    }

    public VMEVenueLayout getVenueLayout() {
        // Returns null until the parameters signal has been handled.
        return mVenueLayout;
    }

    /*
     * Methods
     */

    /**
     * Add a category view
     *
     * @param category Category to be displayed
     */
    private void addCategoryView(VMECategory category) {
        // Each call adds one more tag to the container. Tags stay until removeCategoryView clears
        // the whole container.
        LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View tagView = inflater.inflate(R.layout.tag_view, null);
        mSearchGroupContainerView.addView(tagView);

        // tag background
        GradientDrawable tagViewDrawable = new GradientDrawable();
        // The tag gets the same light fill, rounded corners and dark border that loadTheme gives
        // the search field.
        tagViewDrawable.setColor(mTheme.getColorPrimaryLight());
        tagViewDrawable.setCornerRadius((int) mView.getContext().getResources().getDimension(R.dimen.corner_radius));
        tagViewDrawable.setStroke((int) mView.getContext().getResources().getDimension(R.dimen.border_width), mTheme.getColorPrimaryDark());
        // setBackground only exists from Jelly Bean onward, so older releases use the deprecated
        // setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            tagView.setBackgroundDrawable(tagViewDrawable);
        } else {
            tagView.setBackground(tagViewDrawable);
        }

        // margins
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tagView.getLayoutParams();
        // The view was inflated without a parent, so it only gets LinearLayout params once it is
        // added to the container. That is why addView comes before this cast.
        params.setMargins(0 , 0,0,
                (int) mStateMachine.getContext().getResources().getDimension(R.dimen.locate_place_margins));

        // tag image
        final ImageView lImage = tagView.findViewById(R.id.tagImage);
        // The icon is loaded asynchronously, and the tag shows its image only when the callback
        // runs.
        mResourceManager.getDrawable(category.getIcon(), new VMEResourceManager.VMEDrawableReadyCallback() {
            @Override
            public void onDrawableReady(Drawable drawable) {
                lImage.setImageDrawable(drawable);
            }
        });

        // tag text
        TextView tagText = tagView.findViewById(R.id.tagText);
        tagText.setText(category.getName());
        tagText.setTextColor(mTheme.getTextColorPrimary());

        // close button
        ImageButton imageButton = tagView.findViewById(R.id.tagClose);
        // Closing the tag clears the category and all tags, then filters again with only the
        // query.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCategoryView();
                performFilteringWithSearchBarAndCategory();
            }
        });
    }

    /**
     * Get all sub views
     * @param v Parent view
     * @param aType Class of view
     * @param output List of sub views
     * @param <V> Type of view
     * @return List of sub views
     */
    private static <V extends View> Collection<V> gatherChildrenByClass(ViewGroup v, Class<V> aType, Collection<V> output) {
        // Searches depth first through every descendant. A child that matches and is also a
        // ViewGroup is added first and then searched as well. For example, an edit field nested
        // two layouts deep inside the search view is still found.
        V child;

        for (int i = 0; i < v.getChildCount(); i++) {
            child = getAs(v.getChildAt(i), aType);
            if (child != null) {
                output.add(child);
            }

            if (v.getChildAt(i) instanceof ViewGroup) {
                gatherChildrenByClass((ViewGroup) v.getChildAt(i), aType, output);
            }
        }
        return output;
    }

    /**
     * Get all sub views
     * @param theParent Parent view
     * @param otype Class of view
     * @param <V> Type of view
     * @return List of sub views
     */
    private static <V extends View> Collection<V> findChildrenByClass(ViewGroup theParent, Class<V> otype) {
        return gatherChildrenByClass(theParent, otype, new ArrayList<V>());
    }

    /**
     * Cast an object to the given class
     * @param o object
     * @param cls class of object
     * @param <V> type of object
     * @return The cast object, or null if it is not of the given class
     */
    private static <V> V getAs(Object o, Class<V> cls) {
        // isAssignableFrom also accepts subclasses, so asking for TextView matches an edit field.
        // The argument must not be null.
        return (cls.isAssignableFrom(o.getClass())) ? cls.cast(o) : null;
    }

    /**
     * Hide the keyboard
     */
    private void hideSoftInputFromWindow() {
        InputMethodManager inputManager = (InputMethodManager) mStateMachine.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the search field's window token, so the keyboard shown for that window is
        // the one dismissed.
        inputManager.hideSoftInputFromWindow(mSearchTextView.getWindowToken(), 0);
    }

    /**
     * Load the theme
     */
    private void loadTheme() {
        // Before the parameters signal there is no theme, and the default layout colours stay.
        if(mTheme == null) {
            return;
        }
        mView.setBackgroundColor(mTheme.getColorPrimary());

        // search view background
        GradientDrawable searchViewDrawable = new GradientDrawable();
        searchViewDrawable.setColor(mTheme.getColorPrimaryLight());
        searchViewDrawable.setCornerRadius((int) mView.getContext().getResources().getDimension(R.dimen.corner_radius));
        searchViewDrawable.setStroke((int) mView.getContext().getResources().getDimension(R.dimen.border_width), mTheme.getColorPrimaryDark());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            mSearchTextView.setBackgroundDrawable(searchViewDrawable);
        } else {
            mSearchTextView.setBackground(searchViewDrawable);
        }

        // searchView text colors
        Collection<TextView> textViews = findChildrenByClass(mSearchTextView, TextView.class);
        for (TextView textView: textViews) {
            textView.setTextColor(mTheme.getTextColorPrimary());
            textView.setHintTextColor(mTheme.getTextColorSecondary());
        }

        // header view
        mTitleTextView.setTextColor(mTheme.getTextColorPrimary());

        // list view background
        mListView.setBackgroundColor(mTheme.getColorPrimary());

        mHeaderView.setBackgroundColor(mTheme.getColorPrimary());
        mSearchGroupContainerView.setBackgroundColor(mTheme.getColorPrimary());
        // The two separators are looked up by ID each time and take the dark theme colour.
        mView.findViewById(R.id.headerSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());
        mView.findViewById(R.id.searchSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());
    }

    /**
     * Filter the list with the search query and the selected category
     */
    private void performFilteringWithSearchBarAndCategory() {
        CharSequence query = mSearchTextView.getQuery();
        // The cast assumes the adapter's filter is a LocatePlaceFilter. The adapter must exist, so
        // this can only run after place data has loaded.
        VMELocatePlaceAdapter.LocatePlaceFilter filter = (VMELocatePlaceAdapter.LocatePlaceFilter) mAdapter.getFilter();
        // The category is set before filtering starts, so this pass already uses the new category
        // together with the current query.
        filter.setCategoryID(mCategoryID);
        filter.filter(query);
        // The list scrolls back to the top, because earlier scroll positions may point past the
        // end of the shorter filtered list.
        mListView.smoothScrollToPosition(0);
    }

    private void removeCategoryView() {
        // An empty category ID means no category restriction on the next filter pass.
        mCategoryID = "";
        mSearchGroupContainerView.removeAllViews();
    }

}
