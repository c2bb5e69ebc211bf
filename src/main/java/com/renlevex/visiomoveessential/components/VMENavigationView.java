/*
 * Shows route instructions in a layout with a pull-down drawer, a pager with one instruction per
 * page, a list of all instructions, a progress bar and previous/next buttons. Signal handlers fill
 * a private copy of the instructions, and both adapters read it through getInstructionCount and
 * getInstructionView. Instruction signals move the pager, progress bar and buttons, but only while
 * a ready flag is set; navigation-ready sets that flag, while navigation and map request signals
 * clear it and manage a "generating" overlay. Swipes, list taps and button clicks never change the
 * selection directly: they broadcast an instruction request and wait for the resulting instruction
 * signal. getInstructionView reads the theme with no null check, so building any instruction view
 * depends on the parameters-loaded signal having been handled first.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMEInstruction;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.signals.VMEInstructionRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionsGeneratedSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationReadySignal;
import com.renlevex.visiomoveessential.signals.VMENavigationSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;
import com.renlevex.visiomoveessential.views.VMEDrawerLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation view that shows the route instructions and the current instruction.
 */
@Component
public class VMENavigationView extends VgAfComponent implements VMEViewInterface {

    // Theme
    private VMETheme mTheme;

    // Navigation view
    private final ViewGroup mView;

    // Caret view
    private final ImageView mCaretView;

    // Drawer layout
    private VMEDrawerLayout mNavigationDrawer;

    // Instructions
    private List<VMEInstruction> mInstructions = new ArrayList<VMEInstruction>();
    /**
     * Index taken from the last accepted instruction signal, or Integer.MAX_VALUE after a map
     * request. Held as a long, so the next button's +1 applied to Integer.MAX_VALUE does not
     * overflow.
     */
    private long mInstructionIndex;
    /**
     * True only between a navigation-ready signal and the next navigation or map request signal;
     * instruction signals that arrive while it is false are dropped.
     */
    private boolean mIsNavigationReady;

    // Progress bar
    private ProgressBar mNavigationProgressBar;

    // View pager instruction view
    private final ViewPager mNavigationPager;
    private ViewPagerAdapter mNavigationPagerAdapter;
    /**
     * Kept in a field so it can be detached and reattached around programmatic pager changes,
     * which keeps those changes from echoing back as instruction requests.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    // List instruction view
    private final ListView mNavigationList;
    /**
     * Reads the same mInstructions list as the pager adapter, so both views always show the same
     * number of entries.
     */
    private final InstructionListAdapter mNavigationListAdapter;

    // Navigation buttons
    private final ImageButton mPreviousInstructionButton;
    private final ImageButton mNextInstructionButton;

    /**
     * View pager instruction view adapter.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * Used only to inflate page layouts.
         */
        private Context mContext;

        public ViewPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Delegates to the outer component, so the page count follows the shared instruction
            // list.
            return getInstructionCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a plain identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh with attachToRoot false; the view is added to the
            // container explicitly below and removed again in destroyItem.
            View instructionLayout = LayoutInflater.from(mContext).inflate(R.layout.instruction_view, container, false);
            View instruction = getInstructionView(position, instructionLayout);
            container.addView(instruction);
            return instruction;
        }

        /**
         * Returning POSITION_NONE makes the pager destroy and re-create every page on
         * notifyDataSetChanged. For example, when 5 instructions are replaced by 3, the pages at
         * positions 3 and 4 are dropped rather than kept with old content.
         */
        @Override
        public int getItemPosition(Object object) {
            // Make sure pages are redrawn on update
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Instruction list adapter
     */
    private class InstructionListAdapter extends BaseAdapter {
        private Context mContext;

        public InstructionListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return getInstructionCount();
        }

        @Override
        public VMEInstruction getItem(int position) {
            // Positions at or past the end give null instead of throwing; with 3 instructions,
            // getItem(3) returns null.
            return getInstructionCount() > position ? mInstructions.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; the rows have no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is safe to reuse because getInstructionView overwrites its
            // background, icon, text and text colour.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                row = inflater.inflate(R.layout.instruction_view, parent, false);
            }
            return getInstructionView(position, row);
        }
    }

    /**
     * Constructor
     * @param stateMachine State machine
     * @param jsonObject Component configuration
     * @throws JSONException JSON exception
     */
    public VMENavigationView(VgAfStateMachine stateMachine, JSONObject jsonObject) throws JSONException {
        super(stateMachine, jsonObject);

        // Inflated with a null root, so the root's layout params are only applied later, when
        // addView sets them.
        LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup)inflater.inflate(R.layout.navigation_view, null);

        mCaretView = (ImageView)mView.findViewById(R.id.navigationHandleImage);
        mNavigationDrawer = (VMEDrawerLayout)mView.findViewById(R.id.navigationDrawer);
        // The caret image follows the drawer state: arrow down when closed, arrow up when open.
        mNavigationDrawer.setOnDrawerCloseListener(new VMEDrawerLayout.OnDrawerCloseListener() {
            @Override
            public void onDrawerClose() {
                mCaretView.setImageResource(R.drawable.icon_arrow_down);
            }
        });
        mNavigationDrawer.setOnDrawerOpenListener(new VMEDrawerLayout.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpen() {
                mCaretView.setImageResource(R.drawable.icon_arrow_up);
            }
        });

        mNavigationProgressBar = (ProgressBar)mView.findViewById(R.id.navigationProgressBar);
        // Determinate mode; max and progress are set per instruction in
        // updateInstructionRelatedInterface.
        mNavigationProgressBar.setIndeterminate(false);

        mNavigationPager = (ViewPager)mView.findViewById(R.id.instructionPager);
        mNavigationPagerAdapter = new ViewPagerAdapter(mView.getContext());
        mNavigationPager.setAdapter(mNavigationPagerAdapter);
        // This listener is not attached here. It is first attached in updatePageAndListAdapters,
        // so swipes made before any instruction set has arrived broadcast nothing.
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int position) {
                // The progress moves at once, but mInstructionIndex changes only when the
                // instruction signal answering this request is accepted.
                mNavigationProgressBar.setProgress(position);
                mStateMachine.sendBroadcast(new VMEInstructionRequestSignal(position));
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        };

        mNavigationList = (ListView)mView.findViewById(R.id.navigationList);
        mNavigationListAdapter = new InstructionListAdapter(mView.getContext());
        mNavigationList.setAdapter(mNavigationListAdapter);
        mNavigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list tap closes the drawer and then requests the tapped position, in the same
                // way a page swipe does.
                mNavigationDrawer.animateClose();
                mStateMachine.sendBroadcast(new VMEInstructionRequestSignal(position));
            }
        });

        mPreviousInstructionButton = (ImageButton)mView.findViewById(R.id.navigationViewLeftButton);
        mPreviousInstructionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Math.max only bounds the lower end: from index 0 this requests 0 again. After a
                // map request the index is Integer.MAX_VALUE, so this would request
                // Integer.MAX_VALUE - 1.
                mStateMachine.sendBroadcast(new VMEInstructionRequestSignal(Math.max(0, mInstructionIndex - 1)));
            }
        });

        mNextInstructionButton = (ImageButton)mView.findViewById(R.id.navigationViewRightButton);
        mNextInstructionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound here; the button is hidden on the last instruction by
                // updateInstructionRelatedInterface, so taps there do not normally happen.
                mStateMachine.sendBroadcast(new VMEInstructionRequestSignal(Math.max(0, mInstructionIndex + 1)));
            }
        });
    }

    /**
     * Instruction Generated signal handler.
     */
    @SignalHandler(signal=VMEInstructionsGeneratedSignal.class)
    public class InstructionGeneratedHandler extends VgAfSignalHandler<VMEInstructionsGeneratedSignal> {
        @Override
        public void handleSignal(VMEInstructionsGeneratedSignal signal) {
            // The signal's list is not kept; its contents are copied into mInstructions.
            updatePageAndListAdapters(signal.mInstructions);
        }
    }

    /**
     * Refresh the page and list adapters.
     * @param instructions New instructions to display.
     */
    private void updatePageAndListAdapters(final List<VMEInstruction> instructions) {
        // The list is rebuilt between startUpdate and finishUpdate. Each element is re-created
        // with the VMEInstruction copy constructor, so the adapters never hold the caller's list
        // object.
        mNavigationPagerAdapter.startUpdate(mNavigationPager);
        mInstructions.clear();
        for (VMEInstruction instruction : instructions) {
            mInstructions.add(new VMEInstruction(instruction));
        }
        mNavigationPagerAdapter.finishUpdate(mNavigationPager);

        // Remove the page change listener before updating the adapter to avoid
        // triggering a new instruction request.
        mNavigationPager.removeOnPageChangeListener(mOnPageChangeListener);
        // notifyDataSetChanged can move the current page, for example when the list shrinks below
        // the current position. The listener added back afterwards is also its first attachment
        // after construction.
        mNavigationPagerAdapter.notifyDataSetChanged();
        mNavigationPager.addOnPageChangeListener(mOnPageChangeListener);

        // The list is refreshed after the pager, from the same updated mInstructions.
        mNavigationListAdapter.notifyDataSetChanged();
    }

    /**
     * Map Request signal handler.
     */
    @SignalHandler(signal=VMEMapRequestSignal.class)
    public class MapRequestHandler extends VgAfSignalHandler<VMEMapRequestSignal> {
        @Override
        public void handleSignal(VMEMapRequestSignal signal) {
            // A map request clears the ready flag, empties both views by passing an empty list,
            // and resets the index.
            mIsNavigationReady = false;

            if (mInstructions != null) {
                List<VMEInstruction> noInstruction = new ArrayList<VMEInstruction>();
                updatePageAndListAdapters(noInstruction);
            }

            // Integer.MAX_VALUE is the same value updateInstructionRelatedInterface tests in
            // signal.mPreviousInstructionIndex to turn off the page animation.
            mInstructionIndex = Integer.MAX_VALUE;
        }
    }

    /**
     * Navigation Ready signal handler.
     */
    @SignalHandler(signal=VMENavigationReadySignal.class)
    public class NavigationReadyHandler extends VgAfSignalHandler<VMENavigationReadySignal> {
        @Override
        public void handleSignal(VMENavigationReadySignal signal) {
            // Marks the new instruction set as usable, so later instruction signals are applied.
            mIsNavigationReady = true;

            // Remove generating instructions content.
            hideGeneratingInstructionsView();
        }
    }

    /**
     * Parameters Loaded signal handler.
     */
    @SignalHandler(signal=VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            // Each parameters-loaded signal replaces the theme and re-applies all colours;
            // loadTheme ignores a null theme.
            mTheme = signal.mTheme;
            loadTheme();
        }
    }

    /**
     * Instruction signal handler.
     */
    @SignalHandler(signal=VMEInstructionSignal.class)
    public class InstructionHandler extends VgAfSignalHandler<VMEInstructionSignal> {
        @Override
        public void handleSignal(VMEInstructionSignal signal) {
            // Signals that arrive while not ready leave mInstructionIndex and the views unchanged.
            if ( readyToHandleInstruction() ) {
                mInstructionIndex = signal.mInstructionIndex;
                updateInstructionRelatedInterface(signal);
            }
        }
    }

    /**
     * Navigation signal handler.
     */
    @SignalHandler(signal=VMENavigationSignal.class)
    public class NavigationHandler extends VgAfSignalHandler<VMENavigationSignal> {
        /**
         * The ready flag is read before it is cleared. A navigation signal while a route is shown
         * therefore gets the "regenerating" text, and one with no ready route gets the
         * "generating" text.
         */
        @Override
        public void handleSignal(VMENavigationSignal signal) {
            // Show generating instructions content.
            showGeneratingInstructionsView(mIsNavigationReady);

            // If earlier we had an instruction set, the new
            // instruction set is not yet available
            mIsNavigationReady = false;
        }
    }

    /**
     * Returns false if the interface is not yet available to accept any instruction request.
     * @return true if ready, false otherwise.
     */
    private boolean readyToHandleInstruction() {
        return mIsNavigationReady;
    }

    /**
     * Update the interface related to the selected instruction index.
     * @param signal Instruction signal.
     */
    private void updateInstructionRelatedInterface(VMEInstructionSignal signal) {
        //Animation is enabled only when the instruction is not restored.
        mNavigationPager.removeOnPageChangeListener(mOnPageChangeListener);
        // The listener is detached so that the programmatic setCurrentItem does not broadcast a
        // request back. Animation is off when the previous index is Integer.MAX_VALUE, for example
        // on the first instruction after a map request.
        boolean animate = (Integer.MAX_VALUE != signal.mPreviousInstructionIndex);
        mNavigationPager.setCurrentItem((int) mInstructionIndex, animate);
        mNavigationPager.addOnPageChangeListener(mOnPageChangeListener);

        // Max is the instruction count and progress is the index. With 5 instructions at index 2
        // the bar is 2/5 full, and the last index 4 shows 4/5, never a full bar.
        mNavigationProgressBar.setMax(getInstructionCount());
        mNavigationProgressBar.setProgress((int) mInstructionIndex);
        // Secondary progress always equals progress, and loadTheme gives both layers the same
        // clipped drawable.
        mNavigationProgressBar.setSecondaryProgress((int) mInstructionIndex);

        // Hide previous button on the first instruction
        int previousVisibility = View.VISIBLE;
        // Index 0 hides the previous button. INVISIBLE keeps its space in the layout, so the other
        // controls do not shift.
        if (0 >= mInstructionIndex) {
            previousVisibility = View.INVISIBLE;
        }
        mPreviousInstructionButton.setVisibility(previousVisibility);

        // Hide next button on the last instruction
        int nextVisibility = View.VISIBLE;
        // With 5 instructions, index 4 hides the next button. With an empty list the bound is -1,
        // so any index hides it.
        if (mInstructionIndex >= mInstructions.size() - 1) {
            nextVisibility = View.INVISIBLE;
        }
        mNextInstructionButton.setVisibility(nextVisibility);
    }

    /**
     * Return the instruction count of current route.
     * @return The instruction count.
     */
    public int getInstructionCount() {
        // Returns 0 when the list is null, so both adapters report empty.
        return mInstructions != null ? mInstructions.size() : 0;
    }

    /**
     * Return instruction view related to position.
     * @param position Position of required instruction.
     * @param row View to fill with the instruction.
     * @return Instruction view.
     */
    View getInstructionView(int position, View row) {
        // The position must lie within mInstructions, and mTheme must already be set.
        VMEInstruction instruction = mInstructions.get(position);

        // Pages and list rows take their colours from the theme each time they are bound, so a
        // later theme change shows on rows bound after it.
        row.setBackgroundColor(mTheme.getColorPrimary());

        // Icon
        ImageView iconImageView = (ImageView)row.findViewById(R.id.instructionIcon);
        iconImageView.setImageResource(instruction.mIconResource);

        // Text
        TextView textView = (TextView)row.findViewById(R.id.instructionText);
        textView.setText(instruction.mText);
        textView.setTextColor(mTheme.getTextColorPrimary());

        return row;
    }

    // VMEViewInterface
    @Override
    public int getViewID() {
        return R.id.navigationView;
    }

    @Override
    public void addView(final ViewGroup parent, RelativeLayout.LayoutParams parentLayoutParams) {
        // Runs only when the view is not shown. It reattaches the view only when it has no parent,
        // but reapplies the layout params and the slide-in animation on every call that passes.
        if ( !mView.isShown()) {
            if ( mView.getParent() == null ) {
                parent.addView(mView);
            }
            mView.setLayoutParams(parentLayoutParams);

            Context context = mStateMachine.getContext();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
            mView.startAnimation(animation);
        }
    }

    @Override
    public void removeView(final ViewGroup parent) {
        // The view stays attached while it slides out; removal waits for the animation to end.
        Context context = mStateMachine.getContext();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        mView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted to the parent, so the removal runs as a later message on the parent's
                // queue and not inside the animation callback.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(mView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    @Override
    public boolean onKeyHandler(View v, int keyCode, KeyEvent event) {
        // Key events are never consumed here, so they pass on to other handlers.
        return false;
    }

    /**
     * Load theme.
     */
    private void loadTheme() {
        // Without a theme, all colours stay as the layout defines them.
        if ( mTheme == null ) {
            return ;
        }

        // Page
        mNavigationPager.setBackgroundColor(mTheme.getColorPrimary());

        // Colors
        mView.findViewById(R.id.navigationLid).setBackgroundColor(mTheme.getColorPrimary());
        mView.findViewById(R.id.lidSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());

        mView.findViewById(R.id.navigationHandleSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());
        mNavigationList.setBackgroundColor(mTheme.getColorPrimary());
        mCaretView.setBackgroundColor(mTheme.getColorPrimary());

        // Themed progress drawable - progress
        int[] progressDrawableColors = new int[]{
                mTheme.getTextColorSecondary(),
                mTheme.getTextColorSecondary(),
                mTheme.getTextColorSecondary()
        };
        // Three equal colours make the gradient a solid fill. The ClipDrawable shows it from the
        // left edge only, over the fraction matching the bar's level.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, progressDrawableColors);
        ClipDrawable clipDrawable = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Themed progress drawable - secondary progress
        Drawable[] progressDrawables = new Drawable[]{
                new ColorDrawable(mTheme.getColorAccent()),
                clipDrawable,
                clipDrawable
        };
        // Layer 0 is the accent background. Layers 1 and 2 share one ClipDrawable instance for
        // secondary progress and progress, which stays consistent because both are always set to
        // the same value.
        LayerDrawable progressDrawable = new LayerDrawable(progressDrawables);
        // The ProgressBar finds its background, secondary progress and progress layers by these
        // standard ids.
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.secondaryProgress);
        progressDrawable.setId(2, android.R.id.progress);

        // Assign drawable
        mNavigationProgressBar.setProgressDrawable(progressDrawable);

        mView.findViewById(R.id.generatingInstructions).setBackgroundColor(mTheme.getColorPrimary());
        ProgressBar generatingProgressBar = (ProgressBar)mView.findViewById(R.id.generatingProgressBar);
        // The MULTIPLY filter tints the spinner's indeterminate drawable with the primary text
        // colour.
        generatingProgressBar.getIndeterminateDrawable().setColorFilter(mTheme.getTextColorPrimary(), PorterDuff.Mode.MULTIPLY);
        mView.findViewById(R.id.generatingInstructionsSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());
        TextView generatingTextView = (TextView)mView.findViewById(R.id.generatingText);
        generatingTextView.setTextColor(mTheme.getTextColorPrimary());
    }

    /**
     * Show generating instructions content.
     * @param isRegenerating If true, then show the re-generating instructions content,
     * otherwise, show the generating instructions content.
     */
    private void showGeneratingInstructionsView(boolean isRegenerating) {
        // Show generating instructions content
        TextView generatingTextView = (TextView)mView.findViewById(R.id.generatingText);
        // True means a route was already shown and is being replaced; false means first
        // generation.
        generatingTextView.setText(isRegenerating ? R.string.NavigationView_RegeneratingRoute
                : R.string.NavigationView_GeneratingRoute);

        View generatingInstructionsView = mView.findViewById(R.id.generatingInstructions);
        generatingInstructionsView.setVisibility(View.VISIBLE);
        // bringToFront puts the overlay above the pager and list, and requestLayout makes the
        // parent lay out the reordered children.
        generatingInstructionsView.bringToFront();
        generatingInstructionsView.requestLayout();
    }

    /**
     * Hide generating instructions content.
     */
    private void hideGeneratingInstructionsView() {
        // Exit generating content.
        mView.findViewById(R.id.generatingInstructions).setVisibility(View.INVISIBLE);
    }

}
