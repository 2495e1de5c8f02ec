/*
 * Builds and drives tool panels for an editing screen. Items become buttons, or thumbnail lists
 * when isSliderMode is true, and picking one opens matching panels on two sides: the normal side
 * and a reversed side rotated 270 degrees. An opened item shows a slider, a row of sub-item
 * buttons with a text box, or a selector whose buttons lead to a slider, depending on Item.kind.
 * The usual flow is resetState, then populateButtons and showItem, then clickListener or
 * seekListener, then handleSelection. Lookup maps, selectedId, inSelection and the
 * stackDepth/committed pair are shared across these steps, and subclasses join in through the
 * overridable hook methods.
 */
package com.pridatix.edit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavio.hdred.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import cache.ImageCache;
import app.edit.support.InsetDecoration;

/**
 * Widget that manages expandable items in the tool panels.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FuiWidget implements View.OnClickListener, ThumbnailAdapter.ThumbListener {
    /**
     * Expandable item definition
     */
    public static final class Item {
        /**
         * Unique integer ID
         */
        public int id;
        /**
         * Button or panel title
         */
        public int titleRes;
        /**
         * Button icon
         */
        public int iconRes;

        /**
         * Buttons shown when the item is of kind SUB or SUBTITLE; the BUTTON constructors leave it
         * null.
         */
        public List<SubItem> subItems;
        /**
         * Literal title, used by showItem only when titleRes is not positive.
         */
        public String title;
        /**
         * One of the Type constants; it decides which panels showItem builds and how clickListener
         * treats sub-item clicks.
         */
        public int kind;
        /**
         * Color resource for the slider thumb and progress drawable; 0 makes addSliderPanel use
         * R.color.accent.
         */
        public int tint;

        /**
         * Builds a BUTTON item whose slider is tinted with the given color resource.
         */
        public Item(int id, int unused, int iconRes, int titleRes, int tint) {
            setup(id, Type.BUTTON, iconRes, titleRes, null, tint, null);
        }

        /**
         * Builds a BUTTON item with an icon and a title resource and the default accent tint.
         */
        public Item(int id, int iconRes, int titleRes) {
            setup(id, Type.BUTTON, iconRes, titleRes, null, 0, null);
        }

        /**
         * Builds a SUB item with id ITEM_ID_DEFAULT, the id that resetState opens directly when
         * the widget holds exactly one item.
         */
        public Item(List<SubItem> subItems) {
            setup(ITEM_ID_DEFAULT, Type.SUB, 0, 0, null, 0, subItems);
        }

        /**
         * Builds a BUTTON item titled by a literal string with no icon; populateButtons then draws
         * R.drawable.fui_cancel for it, because iconRes is 0.
         */
        public Item(int id, String title) {
            setup(id, Type.BUTTON, 0, 0, title, 0, null);
        }

        /**
         * Builds a SUBTITLE item: a titled selector whose sub-item buttons open a slider for this
         * item.
         */
        public Item(int id, String title, List<SubItem> subItems) {
            setup(id, Type.SUBTITLE, 0, 0, title, 0, subItems);
        }

        /**
         * Every constructor goes through here, passing 0 or null for the fields its kind does not
         * use.
         */
        public final void setup(
                int id,
                int kind,
                int iconRes,
                int titleRes,
                String title,
                int tint,
                List<SubItem> subItems
        ) {
            this.id = id;
            this.kind = kind;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.title = title;
            this.tint = tint;
            this.subItems = subItems;
        }
    }

    /**
     * One button inside a SUB or SUBTITLE item; its id keys subItemById and the per-side subViews
     * maps.
     */
    public static final class SubItem {
        /**
         * Unique integer ID
         */
        public int id;
        /**
         * Icon resource ID
         */
        public int iconRes;
        /**
         * String resource ID of action
         */
        public int action;

        /**
         * For a SUB item, action is the string shown in the text box; for a SUBTITLE item, a
         * positive action is reported through onPageChanged.
         */
        public SubItem(int id, int iconRes, int action) {
            this.id = id;
            this.iconRes = iconRes;
            this.action = action;
        }
    }


    public static class Args {

    }

    /**
     * Side keys in iteration order: false is the normal side and true is the reversed side. Every
     * per-side map and loop uses them.
     */
    public static final ArrayList<Boolean> SIDES = new ArrayList<>(2);
    /**
     * Written to ThumbnailAdapter.selectedIndex to clear its highlighted thumbnail.
     */
    private static final int INDEX_NONE = -1;

    static {
        // The false side is added before the true side, so per-side loops always build the normal
        // side first.
        SIDES.add(false);
        SIDES.add(true);
    }

    /** ID indicating that there is no selection */
    public static final int ITEM_ID_NONE = 0;
    /** ID indicating that there is only one item */
    protected static final int ITEM_ID_DEFAULT = 1;
    /** Button/item ID to Item map */
    public HashMap<Integer, Item> itemById;
    /** Sub-Button/sub-item view to Item map */
    public HashMap<View, SubItem> subItemByView;
    /** Sub-Button/sub-item ID to Item map */
    public HashMap<Integer, SubItem> subItemById;
    /** Slider of each side */
    public HashMap<Boolean, SeekBar> seekBars;
    /** Item selector views */
    public HashMap<Boolean, HashMap<Integer, View>> subViews;
    /**
     * One per side, made once in the constructor and reattached to the recycler on each
     * populateButtons call.
     */
    public HashMap<Boolean, RecyclerView.LayoutManager> layoutManagers;
    /**
     * Made lazily by populateButtons, one per side; exitSubMode clears them, so the next
     * population builds new adapters.
     */
    public HashMap<Boolean, ThumbnailAdapter> adapters;
    /** Thumbnail cache shared by the adapters */
    public ImageCache viewPool;
    /** Maps buttons to items */
    public HashMap<View, Item> itemByView;
    /** Items */
    public ArrayList<Item> items;
    /** Host context */
    public FuiController host;
    /** Item that we currently show in the panel */
    public int selectedId;
    /** Edit session */
    public Edit edit;
    /** Current stack depth */
    public int stackDepth;
    /** Whether this widget has been committed */
    public boolean committed;
    /** Whether we are at selection mode */
    public boolean inSelection;
    /** Widget locking */
    public boolean locked;
    /** Widget titles */
    public ArrayList<TextView> titleViews;
    /** All views */
    public ArrayList<View> allViews;
    /** Button overflow */
    public int buttonOverflow;
    /** Selector overflow */
    public int selectorOverflow;
    /** Manages scroll events */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Stops both panel roots from taking over the drag while the slider moves. Returning false
        // lets the SeekBar still handle the touch itself.
        @Override
        public final boolean onTouch(View v, MotionEvent e) {
            // Keep the panels from intercepting the slider drag
            ((ViewGroup) host.panels.get(false).root).requestDisallowInterceptTouchEvent(true);
            ((ViewGroup) host.panels.get(true).root).requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
    /** Manages click events */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // While locked, every click is ignored, including ok and cancel.
            if (locked) return;

            int id = view.getId();

            // Any other view must be a sub-item button registered by showItem or addSelectorPanel;
            // an unregistered view throws below.
            if (id != R.id.ok && id != R.id.cancel) {
                final SubItem subItem = subItemByView.get(view);
                if (subItem != null) {
                    // The clicked sub-item belongs to the item that is currently open.
                    Item item = itemById.get(selectedId);

                    switch (item.kind) {
                        // SUB: the sub-item is highlighted on both sides, the subclass is told,
                        // and its action string is shown in the text boxes. The panels stay open.
                        case Type.SUB: {
                            highlightSubItem(subItem.id);
                            onSubItemChanged(subItem.id);
                            setTitleText(subItem.action);
                            host.activity.refreshPreview();
                            break;
                        }

                        // SUBTITLE: the first sub-item click replaces the selectors on both sides
                        // with sliders for the parent item. After that, inSelection makes further
                        // sub-item clicks do nothing until ok or cancel returns to the selector.
                        case Type.SUBTITLE: {
                            if (!inSelection) {
                                onItemSelected(subItem.id);
                                // Only a positive action is reported as a page change.
                                if (subItem.action > 0)
                                    host.callback.onPageChanged(subItem.action);
                                clearPanels();
                                clearSubItems();
                                // The slider belongs to the parent item, so getSliderProgress and
                                // the tint come from item, not from the sub-item.
                                addSliderPanel(item, false);
                                addSliderPanel(item, true);
                                inSelection = true;
                            }
                            break;
                        }
                    }
                } else {
                    throw new RuntimeException("Undefined sub item");
                }
            } else {
                // Ok or cancel with nothing open does nothing.
                if (selectedId != ITEM_ID_NONE) {
                    Item item = itemById.get(selectedId);

                    if (item.kind == Type.SUBTITLE) {
                        // While a SUBTITLE slider is open, ok or cancel only closes the slider and
                        // rebuilds the selectors. The item stays selected and handleSelection is
                        // not called.
                        if (inSelection) {
                            onTextConfirmed(id == R.id.ok);
                            clearPanels();
                            clearSubItems();

                            addSelectorPanel(item, false);
                            addSelectorPanel(item, true);

                            inSelection = false;
                            return;
                        }
                    }

                    // Otherwise the open item is closed: ok applies it, cancel reverts it, and
                    // both reset thumbnails and refresh the preview.
                    final boolean ok = id == R.id.ok;
                    handleSelection(selectedId, ok, true, true);

                    // In slider mode, confirming also leaves sub mode and tells the host to
                    // deselect this widget.
                    if (ok && isSliderMode()) {
                        exitSubMode();
                        host.deselect(false);
                    }
                }
            }
        }
    };
    /** Manages seek bar events */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Ignores changes made in code, such as setProgress in addSliderPanel, so only user
            // drags reach onSliderChanged.
            if (!fromUser) return;

            // The progress is reported against the open item's id, which is in 0..10000 because of
            // setMax in addSliderPanel.
            onSliderChanged(selectedId, progress);
            host.activity.refreshPreview();
        }

        @Override
        public final void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar bar) {
        }
    };

    /**
     * host.activity must already be usable, because the layout managers and the Edit session are
     * taken from it. buildLayout runs last, so every map here already exists when it is called.
     * Under Java rules, a subclass's own field initializers have not yet run at that point.
     */
    public FuiWidget(FuiController host) {
        this.host = host;

        itemById        = new HashMap<>();
        itemByView      = new HashMap<>();
        items           = new ArrayList<>();
        subItemById     = new HashMap<>();
        subItemByView   = new HashMap<>();
        subViews        = new HashMap<>(2);
        layoutManagers  = new HashMap<>(2);
        adapters        = new HashMap<>(2);
        seekBars        = new HashMap<>(2);
        titleViews      = new ArrayList<>(2);

        // Both side maps exist from the start, so subViews.get(reversed) never returns null.
        subViews.put(false, new HashMap<Integer, View>());
        subViews.put(true,  new HashMap<Integer, View>());

        // The normal side scrolls horizontally. The reversed side scrolls vertically with
        // reverseLayout set, so its first item sits at the bottom.
        layoutManagers.put(false, new LinearLayoutManager(this.host.activity, LinearLayoutManager.HORIZONTAL, false));
        layoutManagers.put(true,  new LinearLayoutManager(this.host.activity, LinearLayoutManager.VERTICAL,   true));

        viewPool       = new ImageCache(10);
        buttonOverflow = selectorOverflow = selectedId = 0;
        // -1 means no edit is on the stack; hasPushedEdit and exitSubMode act only when it is 0 or
        // more.
        stackDepth     = -1;
        inSelection    = false;

        allViews       = new ArrayList<>();

        this.edit      = Edit.get(this.host.activity);

        buildLayout();
    }

    /** Called from the constructor to set up the widget */
    public void buildLayout() {
    }

    /** Called when the widget state is reset */
    public void onResetState() {
    }

    /** Called when there was a sub item change */
    public void onSubItemChanged(int id) {
    }

    /** Sub-item selected when a set of buttons is shown */
    public int getDefaultSubItem() {
        // showItem highlights this id when it is above 0, and it must then be one of the SUB
        // item's sub-item ids. Returning 0 or less skips the default highlight.
        return 1;
    }

    /** Highlights the selected sub-item */
    public final void highlightSubItem(int id) {
        // Only a SUB item has highlightable buttons; any other open item, or none, returns at
        // once.
        final Item item = itemById.get(selectedId);
        if (item == null || item.kind != Type.SUB) return;

        // The matching button is set selected and the rest are cleared on both sides, so every
        // sub-item needs a view in both subViews maps.
        for (SubItem r : item.subItems) {
            subViews.get(false).get(r.id).setSelected((r.id == id));
            subViews.get(true).get(r.id).setSelected((r.id == id));
        }
    }

    /** Populate panel with slider and button */
    public final void addSliderPanel(Item item, boolean reversed) {
        // Replaces the slider container of one side with an OK/cancel slider for the item, and
        // records the new views in seekBars and allViews.
        FrameLayout.LayoutParams lp;
        ViewGroup     container = host.panels.get(reversed).slider;
        RelativeLayout slider;
        Button okButton;
        // Clearing first keeps repeated calls, such as the SUBTITLE toggle in clickListener, from
        // stacking sliders.
        container.removeAllViews();

        slider = (RelativeLayout) getInflater().inflate(R.layout.fui_slider, container, false);

        // The reversed side is turned 270 degrees, and the width is forced to host.screenSize so
        // the slider spans that length on either side.
        slider.setRotation(reversed ? 270f : 0f);

        lp = (FrameLayout.LayoutParams) slider.getLayoutParams();
        lp.width = host.screenSize;
        slider.setLayoutParams(lp);
        SeekBar bar = (SeekBar) slider.findViewById(R.id.seekbar);
        // Progress runs from 0 to 10000; for example, a slider at its midpoint reports 5000.
        bar.setMax(1_000_0);
        {
            final Resources r= getResources();
            // A tint of 0 falls back to the accent color.
            final int  colorResId = item.tint == 0 ? R.color.accent : item.tint;
            final int  color = r.getColor(colorResId, null);
            Drawable  dr = bar.getThumb();
            FileUtils.tintDrawable(dr, color);
            bar.setThumb(dr);
            dr = bar.getProgressDrawable();
            FileUtils.tintDrawable(dr, color);
            bar.setProgressDrawable(dr);
        }
        // The start value is set before the listeners are attached at the lines below, so it fires
        // no user-driven callback.
        bar.setProgress(getSliderProgress(item.id));

        okButton = (Button) slider.findViewById(R.id.ok);
        final Button cancelButton = (Button) slider.findViewById(R.id.cancel);

        // A 90-degree turn on top of the panel's 270 degrees makes 360, so the buttons read
        // upright on the reversed side.
        okButton.setRotation(reversed ? 90f : 0f);
        cancelButton.setRotation(reversed ? 90f : 0f);

        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        bar.setOnSeekBarChangeListener(seekListener);
        bar.setOnTouchListener(touchListener);

        container.addView(slider);

        // Overwrites the previous bar for this side; clearPanels empties this map.
        seekBars.put(reversed, bar);

        allViews.add(bar);
        allViews.add(okButton);
        allViews.add(cancelButton);
    }

    /**
     * The default puts the slider at 0; subclasses return the stored value for the given item id,
     * in 0..10000.
     */
    public int getSliderProgress(int action) {
        return 0;
    }

    /**
     * Called only for user drags, with selectedId and a progress in 0..10000.
     */
    public void onSliderChanged(int action, int progress) {
    }

    /***
     * Populate panel with sub-item buttons and two buttons.
     */
    public final void addSelectorPanel(Item item, boolean reversed) {
        // Builds the selector for one side. It does not clear the sub-item maps, so callers run
        // clearSubItems first.
        FrameLayout.LayoutParams lp;
        Button v = null;
        HashMap<Integer, View> lookup = subViews.get(reversed);
        int     iconRes = 0;
        RelativeLayout selector;
        Drawable icon;
        SubItem sub;
        ViewGroup container;
        ViewGroup panelBottom;

        // Showing a selector always leaves slider selection, and its overflow count starts again
        // at 0.
        inSelection      = false;
        selectorOverflow = 0;
        container        = host.panels.get(reversed).slider;

        container.removeAllViews();

        selector = (RelativeLayout) getInflater().inflate(R.layout.fui_slider_selector, container, false);
        selector.setRotation(reversed ? 270f : 0f);

        lp       = (FrameLayout.LayoutParams) selector.getLayoutParams();
        lp.width = host.screenSize;
        selector.setLayoutParams(lp);

        panelBottom = (LinearLayout) selector.findViewById(R.id.fui_selector);

        {
            int count = item.subItems.size();
            for (int i = 0; i < count; i++) {
                sub = item.subItems.get(i);

                iconRes = sub.iconRes;
                // A sub-item without a positive icon resource gets the fui_cancel drawable.
                if (iconRes <= 0) iconRes = R.drawable.fui_cancel;

                icon = getResources().getDrawable(iconRes, null);
                v    = (Button) getInflater().inflate(R.layout.fui_button, panelBottom, false);
                v.setBackground(icon);

                FileUtils.applyTypeface(host.activity, v);

                v.setRotation(reversed ? 90f : 0f);
                v.setOnClickListener(clickListener);

                LinearLayout.LayoutParams buttonLp = (LinearLayout.LayoutParams) v.getLayoutParams();
                // Reuses iconRes to hold the margin in pixels.
                iconRes = Math.round(getResources().getDimension(R.dimen.fui_slider_set_button_margin));
                // The margin goes on the axis the buttons run along: top and bottom on the
                // reversed side, left and right otherwise.
                if (reversed) {
                    buttonLp.bottomMargin = buttonLp.topMargin = iconRes;
                } else {
                    buttonLp.rightMargin = buttonLp.leftMargin = iconRes;
                }
                v.setLayoutParams(buttonLp);

                // Registering under view and under id lets clickListener find the sub-item from a
                // click and lets highlightSubItem find the button from an id.
                subItemByView.put(v, sub);
                subItemById.put(sub.id, sub);
                lookup.put(sub.id, v);
                allViews.add(v);

                // Buttons are appended in list order on both sides, unlike showItem, which inserts
                // at index 0 on the reversed side.
                panelBottom.addView(v);
            }
        }

        // v is reused here for the ok button.
        v      = (Button) selector.findViewById(R.id.ok);
        final Button cancelButton = (Button) selector.findViewById(R.id.cancel);

        v.setRotation(reversed ? 90f : 0f);
        cancelButton.setRotation(reversed ? 90f : 0f);

        v.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        container.addView(selector);

        allViews.add(v);
        allViews.add(cancelButton);
    }

    /** Shows the given string resource in all title views */
    public final void setTitleText(int resId) {
        // Writes to every registered title view, meaning the title frames of a BUTTON item or the
        // text boxes of a SUB item; with none registered, nothing changes.
        final Resources r = host.activity.getResources();
        for (TextView tv : titleViews)
            tv.setText(r.getText(resId));
    }

    /** Show/hide pages */
    public final void updateVisibility(boolean active, Item item) {
        // hide title if isSub
        final boolean isSub = item.kind == Type.SUB && active;
        // Worked cases: for an active BUTTON item outside RotateWidget, the title and slider show
        // and the selector and buttons hide. For an active SUB item, the title hides and the
        // slider and buttons show. For an inactive item, only the selector and buttons show.
        final boolean showTitle = !isSub && !(this instanceof RotateWidget) && active;

        // An open SUB item had filled the buttons container with its sub-items, so on close the
        // item buttons are rebuilt on both sides.
        if (!active && item.kind == Type.SUB) {
            clearSubItems();
            populateButtons(false);
            populateButtons(true);
        }

        for (boolean reversed : SIDES) {
            host.panels.get(reversed).title.setVisibility(visibilityFor(showTitle));
            host.panels.get(reversed).slider.setVisibility(visibilityFor(active));
            host.panels.get(reversed).selector.setVisibility(visibilityFor(!active));
            host.panels.get(reversed).buttons.setVisibility(visibilityFor(!active || isSub));
        }
    }

    /** Size of the panel needed by this widget */
    public final int getPanelDim() {
        // A RotateWidget needs no panel; otherwise slider mode uses the thumbnail dimension and
        // other widgets use the default one.
        if (this instanceof RotateWidget) {
            return 0;
        }
        if (isSliderMode()) {
            return Math.round(getResources().getDimension(R.dimen.fui_thumb_container_dim));
        }
        return Math.round(getResources().getDimension(R.dimen.fui_default_dim));
    }

    /** Panel size of this widget, which EditActivity adds to the hint margin */
    public final int getButtonSize() {
        // Returns the same value as getPanelDim.
        return getPanelDim();
    }

    /** Whether this widget left a committed edit on the stack; uncommitted ones exitSubMode pops */
    public final boolean hasPushedEdit() {
        // True only when an edit was recorded (depth 0 or more) and this widget has committed.
        return stackDepth >= 0 && committed;
    }

    public final int visibilityFor(boolean x) {
        return x ? View.VISIBLE : View.GONE;
    }

    /** Clear current selection panels */
    public final void clearPanels() {
        // Forgets the seek bars and the title and view lists, blanking the titles first. Views
        // stay in their containers and the sub-item maps are untouched.
        seekBars.clear();

        for (TextView tv : titleViews) tv.setText("");

        titleViews.clear();
        allViews.clear();
    }

    /** Closes the selected item, applying or reverting its changes */
    public final void handleSelection(
            int id,
            boolean apply,
            boolean reset,
            boolean swipe
    ) {
        // Apply runs onCommit, marks the widget committed and reports the panel hidden. Cancel
        // reverts only when stackDepth is 0 or more; otherwise it skips straight to hiding.
        clearPanels();

        if (apply) {
            onCommit();

            committed      = true;

            host.callback.onPanelHidden();
        } else if (stackDepth >= 0) {
            // Thumbnail highlights on both sides are cleared only when reset is requested.
            if (isSliderMode() && reset) {
                ThumbnailAdapter adapter;

                adapter = adapters.get(false);
                adapter.selectedIndex = INDEX_NONE;
                adapter.notifyDataSetChanged();

                adapter = adapters.get(true);
                adapter.selectedIndex = INDEX_NONE;
                adapter.notifyDataSetChanged();
            }

            onCancelSelection();

            // swipe decides whether the preview is redrawn after a cancel.
            if (swipe) host.activity.refreshPreview();
        }
        // id must be present in itemById, since updateVisibility reads its kind.
        updateVisibility(false, itemById.get(id));
        // With exactly one item, there is no button list to return to, so closing it also leaves
        // sub mode and deselects. For example, items.size() of 1 gives false for both checks and
        // enters. An empty widget skips this.
        if (!(hasMultipleItems() || isEmpty())) {
            exitSubMode();
            host.deselect(false);
        }
        // Cleared last so onClick accepts the next item.
        selectedId = ITEM_ID_NONE;

    }

    /** Clear sub item mappings */
    public final void clearSubItems() {
        // Empties every sub-item lookup, so new sub-item buttons can be registered without old
        // views remaining.
        subItemByView.clear();
        subItemById.clear();

        for (boolean reversed : SIDES) {
            subViews.get(reversed).clear();
        }
    }

    /** Called when the selected item is applied */
    public void onCommit() {
    }

    /** Called when the selected item is cancelled */
    public void onCancelSelection() {
    }

    /** Called when the slider of a titled button set is closed */
    public void onTextConfirmed(boolean apply) {
    }


    /** Opens the panels of the given item */
    public void showItem(int id) {
        // id must already be in itemById, which populateButtons fills. selectedId is set before
        // building because highlightSubItem reads it.
        clearPanels();
        final Item item = itemById.get(id);
        selectedId = id;

        switch (item.kind) {
            // BUTTON: each side gets a title frame, except in slider mode, and then a slider
            // panel.
            case Type.BUTTON: {
                for (boolean reversed : SIDES) {
                    if (!isSliderMode()) {
                        final ViewGroup container = this.host.panels.get(reversed).title;

                        FrameLayout frame;
                        View v;

                        container.removeAllViews();

                        frame = (FrameLayout) this.getInflater()
                                .inflate(R.layout.fui_title, container, false);

                        v = frame.findViewById(R.id.title);

                        {
                            int titleRes = item.titleRes;
                            final TextView tv = (TextView) v;

                            // Title order: a positive titleRes, then the literal title, otherwise
                            // the view is left empty.
                            if (titleRes > 0) {
                                tv.setText(titleRes);
                            } else {
                                final String title = item.title;
                                if (title != null) {
                                    tv.setText(title);
                                } /* else empty */
                            }
                        }

                        frame.setRotation(reversed ? 270f : 0f);
                        container.addView(frame);

                        titleViews.add((TextView) v);
                    }

                    addSliderPanel(item, reversed);
                }


                break;
            }

            case Type.SUB: {
                clearSubItems();

                for (boolean reversed : SIDES) {
                    ViewGroup panelBottom = host.panels.get(reversed).buttons;
                    panelBottom.removeAllViews();

                    // Worked example: gap 8, buttonDim 48, count 5 and screenSize 320 give (16 +
                    // 48) * 5 - 320 = 0. A negative result means the row is shorter than the
                    // screen.
                    final int screenSize = host.screenSize,
                            count = item.subItems.size(),
                            buttonDim = Math.round(getResources().getDimension(R.dimen.fui_button_dim)),
                            gap = FuiController.computeGap(screenSize, buttonDim, count);
                    selectorOverflow = (2 * gap + buttonDim) * count - screenSize;

                    for (int i = 0; i < count; i++) {
                        int iconRes = 0;
                        Button btn = null;

                        SubItem sub = item.subItems.get(i);
                        iconRes = sub.iconRes;
                        if (iconRes <= 0) iconRes = R.drawable.fui_cancel;

                        Drawable icon = getResources().getDrawable(iconRes, null);
                        btn = (Button) getInflater().inflate(R.layout.fui_button, panelBottom, false);
                        btn.setBackground(icon);

                        FileUtils.applyTypeface(host.activity, btn);
                        btn.setOnClickListener(clickListener);

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btn.getLayoutParams();
                        if (reversed) {
                            lp.bottomMargin = lp.topMargin = gap;
                            // Inserting at index 0 reverses the child order on the reversed side.
                            panelBottom.addView(btn, 0);
                        } else {
                            lp.rightMargin = lp.leftMargin = gap;
                            panelBottom.addView(btn);
                        }
                        btn.setLayoutParams(lp);

                        subItemByView.put(btn, sub);
                        subItemById.put(sub.id, sub);
                        subViews.get(reversed).put(sub.id, btn);
                        allViews.add(btn);
                    }

                    final ViewGroup sliderContainer = host.panels.get(reversed).slider;
                    sliderContainer.removeAllViews();

                    RelativeLayout layout = (RelativeLayout) this.getInflater()
                            .inflate(R.layout.fui_textbox, sliderContainer, false);

                    layout.setRotation(reversed ? 270f : 0f);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
                    lp.width = this.host.screenSize;
                    layout.setLayoutParams(lp);

                    // The text box is registered as a title view, so setTitleText writes sub-item
                    // action strings into it.
                    final TextView tv = (TextView) layout.findViewById(R.id.textbox);
                    final Button okButton = (Button) layout.findViewById(R.id.ok);
                    final Button cancelButton = (Button) layout.findViewById(R.id.cancel);
                    okButton.setRotation(reversed ? 90f : 0f);
                    cancelButton.setRotation(reversed ? 90f : 0f);

                    okButton.setOnClickListener(clickListener);
                    cancelButton.setOnClickListener(clickListener);

                    sliderContainer.addView(layout);

                    titleViews.add(tv);
                    allViews.add(okButton);
                    allViews.add(cancelButton);
                }

                // Highlights the default sub-item and shows its action text; that id must have
                // been registered in the loop above.
                final int defaultId = getDefaultSubItem();
                if (defaultId > 0) {
                    highlightSubItem(defaultId);
                    setTitleText(subItemById.get(defaultId).action);
                }
                break;
            }

            case Type.SUBTITLE: {
                // SUBTITLE: both sides get a fresh selector, after the old sub-item mappings are
                // dropped.
                clearSubItems();

                for (boolean reversed : SIDES) {
                    addSelectorPanel(item, reversed);
                }

                break;
            }
        }

        // After building, the open-item panels are shown, the subclass refreshes them and the host
        // learns the current lock state.
        updateVisibility(true, item);
        refreshPanels();

        host.callback.onLockChanged(locked);
    }

    /*
     * Populate buttons into panel. Returns number of buttons.
     */
    public final int populateButtons(boolean reversed) {
        // With no items, nothing is touched and 0 is returned.
        switch (items.size()) {
            case 0: {
                return 0;
            }
            default: {
                if (isSliderMode()) {
                    InsetDecoration  dec;
                    RecyclerView  recycler;
                    ThumbnailAdapter adapter;

                    final int  count = items.size(),
                            thumbDim = Math.round(getResources().getDimension(R.dimen.fui_thumb_container_dim)),
                            gap = FuiController.computeGap(host.screenSize,thumbDim, count);
                    // The thumbnail row uses the same gap calculation as the button row, applied
                    // as item decoration insets.
                    if (reversed) {
                        // host.decorations must already hold a decoration for this side, or
                        // requireNonNull throws. The reversed side gets vertical insets and the
                        // normal side horizontal insets.
                        dec = host.decorations.get(true );
                        Objects.requireNonNull(dec);
                        dec.insets = new Rect(0 , gap, 0, gap);
                    } else {
                        dec = host.decorations.get(false);
                        Objects.requireNonNull(dec);
                        dec.insets = new Rect(gap, 0, gap, 0);
                    }
                    // Slider mode still fills itemById so showItem can look items up by id;
                    // itemByView is not filled here.
                    for (int i = 0; i < count; i++) {
                        final Item r = items.get(i);
                        itemById.put(r.id, r);
                    }

                    recycler = host.panels.get(reversed).recycler;

                    // The shared thumbnail cache is emptied on every population in slider mode.
                    viewPool.clear();

                    // Each side keeps its adapter until exitSubMode clears the map.
                    if (!adapters.containsKey(reversed)) {
                        adapter = new ThumbnailAdapter(host.activity, this, viewPool);
                        adapters.put(reversed, adapter);
                    }
                    recycler.setLayoutManager(layoutManagers.get(reversed));
                    recycler.setAdapter(adapters.get(reversed));

                    adapter = adapters.get(reversed);
                    // The adapter learns only the count; thumbnails are requested through the
                    // ThumbListener methods.
                    adapter.itemCount = count;
                    adapter.notifyDataSetChanged();

                    return items.size();
                }
                int screenSize,
                        count,
                        iconRes,
                        buttonDim,
                        gap;
                Drawable dr;
                Button btn;
                ViewGroup panelBottom;

                panelBottom = host.panels.get(reversed).buttons;
                panelBottom.removeAllViews();
                // Buttons that no panel holds any more are dropped from itemByView.
                for (Iterator<View> it = itemByView.keySet().iterator(); it.hasNext(); ) {
                    if (it.next().getParent() == null) it.remove();
                }

                screenSize = host.screenSize;
                count      = items.size();
                buttonDim  = Math.round(getResources().getDimension(R.dimen.fui_button_dim));
                gap        = FuiController.computeGap(screenSize, buttonDim, count);
                // Same overflow formula as the sub-item row in showItem, applied to the item
                // buttons.
                buttonOverflow = (2 * gap + buttonDim) * count - screenSize;

                for (int i = 0; i < count; i++) {
                    final Item r = items.get(i);
                    iconRes = r.iconRes;
                    if (iconRes <= 0) iconRes = R.drawable.fui_cancel;

                    dr = getResources().getDrawable(iconRes, null);
                    btn = (Button) getInflater().inflate(R.layout.fui_button, panelBottom, false);
                    btn.setBackground(dr);
                    btn.setEnabled(true);
                    // Item buttons report to this widget's onClick, not to clickListener, so they
                    // open items rather than act as sub-items.
                    btn.setOnClickListener(this);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btn.getLayoutParams();
                    if (reversed) {
                        lp.bottomMargin = lp.topMargin = gap;
                        panelBottom.addView(btn, 0);
                    } else {
                        lp.rightMargin = lp.leftMargin = gap;
                        panelBottom.addView(btn);
                    }
                    btn.setLayoutParams(lp);

                    itemByView.put(btn, r);
                    itemById.put(r.id, r);
                }
                return items.size();
            }
        }
    }

    /** Called when widget transitions from selection to normal mode */
    public void exitSubMode() {
        // Slider mode drops the adapters and thumbnails. An edit recorded but not committed is
        // popped from the Edit session.
        if (isSliderMode()) {
            adapters.clear();
            viewPool.clear();
        }

        if (stackDepth >= 0 && !committed) {
            edit.pop();
        }
    }

    /***
     * Called before showing first panel to user.
     * From this point you can start managing bottom panel.
     */
    public void resetState() {
        // Bookkeeping is reset before onResetState so the subclass sees no pushed edit.
        stackDepth = -1;
        committed  = false;

        onResetState();

        for (boolean reversed : SIDES) {
            // Slider mode shows the thumbnail recycler; other modes show the tools area.
            host.panels.get(reversed).recycler.setVisibility(visibilityFor(isSliderMode()));
            host.panels.get(reversed).tools.setVisibility(visibilityFor(!isSliderMode()));
        }
        // A single item opens at once, which requires its id to be ITEM_ID_DEFAULT and present in
        // itemById.
        if (!(hasMultipleItems() || isEmpty())) showItem(ITEM_ID_DEFAULT);

        final int  titleId = getTitleResId();
        if (titleId != 0) {
            // A title of 0 means no page change is reported.
            host.callback.onPageChanged(titleId);
        }
    }

    /**
     * Default does nothing with a finished thumbnail.
     */
    @Override
    public void onThumbReady(Bitmap bmp, int index) {
    }

    @Override
    public Bitmap getThumb(int action) {
        // Default supplies no thumbnail.
        return null;
    }

    /** Called after the panels of an item have been shown */
    public void refreshPanels() {
    }

    /** Called when user selects a sub-item of a titled button set */
    public void onItemSelected(int action) {
    }

    public boolean isSliderMode() {
        // Slider mode depends only on this being an FxWidget.
        return this instanceof FxWidget;
    }

    public int getTitleResId() {
        return 0;
    }

    /***
     * Whether we have more than one item
     */
    public final boolean hasMultipleItems() {
        return items.size() > 1;
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored while locked or while an item is already open.
        if (locked) return;

        Item item = itemByView.get(view);

        if (selectedId == ITEM_ID_NONE) {
            showItem(item.id);
        }
    }

    /** Retrieves layout inflater */
    public final LayoutInflater getInflater() {
        return host.activity.getLayoutInflater();
    }

    public final Resources getResources() {
        return host.activity.getResources();
    }


    /** True when no icons */
    public final boolean isEmpty() {
        return items.size() == 0;
    }

    /** Item kind */
    interface Type {
        /** Item with a slider */
        int BUTTON = 1;
        /** Set of buttons with a text box */
        int SUB = 2;
        /** Titled button set whose buttons open a slider */
        int SUBTITLE = 3;
    }

}
