/*
 * Drives the editor's tool panels. The constructor looks up a portrait and a landscape Panel,
 * gives each recycler an InsetDecoration and fills both toolbars with one button per widget,
 * tagged with the widget's id. A toolbar click opens that widget in both sets at once. handleBack
 * and deselect close it again, and setLocked disables the toolbars and marks every widget. Widgets
 * receive this controller and use its public panels, callback and screenSize. Only one widget is
 * open at a time, tracked by currentId, and onOrientationChanged only swaps which set is visible.
 */
package com.pridatix.edit;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavio.hdred.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.edit.support.InsetDecoration;

/**
 * Hosts the tool widgets: a toolbar with one button per widget, and the panels the open widget
 * fills, as two sets that are kept alive together (false: portrait bottom bar, true: landscape
 * side bar). Widget ids are their toolbar positions, 1..11; 0 means no widget is open.
 */
public final class FuiController implements View.OnClickListener {

    /** What the widgets report to the editing screen. */
    public interface FuiCallback {
        /** Every shown item reports its widget's lock state, which the screen shows as busy. */
        void onLockChanged(boolean locked);

        void onPageChanged(int stringRes);

        /** Fills in the current image size. */
        void onWidgetSelected(FileUtils.ImageSize imageSize);

        void onPanelHidden();
    }

    /** The views of one panel set. */
    public static final class Panel {
        public ViewGroup root;
        public LinearLayout buttons;
        public ViewGroup slider;
        public ViewGroup title;
        public View selector;
        /** The scroll view around buttons */
        public View tools;
        public RecyclerView recycler;
        /** The scroll views of the item buttons and of the toolbar */
        public View leftScroll;
        public View rightScroll;
        public ViewGroup toolbar;
    }

    private static final int[] TOOL_TITLES = {
            R.string.fui_tool_adjust, R.string.fui_tool_balance, R.string.fui_tool_crop,
            R.string.fui_tool_flip, R.string.fui_tool_fx, R.string.fui_tool_hdr, R.string.fui_tool_lut,
            R.string.fui_tool_qrot, R.string.fui_tool_rotate, R.string.fui_tool_usm,
            R.string.fui_tool_vignette};

    public EditActivity activity;
    public Context context;
    public FuiCallback callback;
    /**
     * Keyed by the side flag: false is portrait, true is landscape. Both entries exist once the
     * constructor has run.
     */
    public Map<Boolean, Panel> panels = new HashMap<>(2);
    public Map<Boolean, InsetDecoration> decorations = new HashMap<>(2);
    public int screenSize;
    public View rootView;

    /**
     * Index i holds the widget with id i + 1. The add order must match TOOL_TITLES, because button
     * i gets title i.
     */
    private final ArrayList<FuiWidget> widgets = new ArrayList<>();
    private int currentId = 0;
    private boolean landscape;
    /**
     * Mirrors the last setLocked call; while it is true, toolbar clicks are ignored.
     */
    private boolean locked;

    public FuiController(EditActivity activity, FuiCallback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        this.rootView = activity.findViewById(android.R.id.content);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The shorter screen side in pixels, the same in either orientation; a 1080x2340 display
        // gives 1080.
        screenSize = Math.min(dm.widthPixels, dm.heightPixels);

        panels.put(false, findPanel(R.id.fui_port, R.id.fui_port_buttons, R.id.fui_port_slider,
                R.id.fui_port_title, R.id.fui_port_selector, R.id.fui_port_tools, R.id.fui_port_recycler,
                R.id.fui_port_toolbar_scroll, R.id.fui_port_toolbar));
        panels.put(true, findPanel(R.id.fui_land, R.id.fui_land_buttons, R.id.fui_land_slider,
                R.id.fui_land_title, R.id.fui_land_selector, R.id.fui_land_tools, R.id.fui_land_recycler,
                R.id.fui_land_toolbar_scroll, R.id.fui_land_toolbar));
        // Each side gets its own decoration, also kept in decorations under the same key.
        for (boolean side : FuiWidget.SIDES) {
            InsetDecoration decoration = new InsetDecoration();
            panels.get(side).recycler.addItemDecoration(decoration);
            decorations.put(side, decoration);
        }

        widgets.add(new AdjustWidget(this));
        widgets.add(new BalanceWidget(this));
        widgets.add(new CropWidget(this));
        widgets.add(new FlipWidget(this));
        widgets.add(new FxWidget(this));
        widgets.add(new HdrWidget(this));
        widgets.add(new LutWidget(this));
        widgets.add(new QuickRotWidget(this));
        widgets.add(new RotateWidget(this));
        widgets.add(new UsmWidget(this));
        widgets.add(new VignetteWidget(this));

        for (boolean side : FuiWidget.SIDES) {
            ViewGroup toolbar = panels.get(side).toolbar;
            for (int i = 0; i < widgets.size(); i++) {
                Button button = new Button(activity);
                button.setText(TOOL_TITLES[i]);
                // The tag is the widget id read back in onClick. For example, the third button
                // gets 3 and opens CropWidget.
                button.setTag(i + 1);
                button.setOnClickListener(this);
                toolbar.addView(button);
            }
        }
    }

    private Panel findPanel(int root, int buttons, int slider, int title, int selector, int tools,
                            int recycler, int toolbarScroll, int toolbar) {
        Panel panel = new Panel();
        panel.root = activity.findViewById(root);
        panel.buttons = panel.root.findViewById(buttons);
        panel.slider = panel.root.findViewById(slider);
        panel.title = panel.root.findViewById(title);
        panel.selector = panel.root.findViewById(selector);
        panel.tools = panel.root.findViewById(tools);
        panel.recycler = panel.root.findViewById(recycler);
        // leftScroll is the same view as tools, not a separate lookup.
        panel.leftScroll = panel.tools;
        panel.rightScroll = panel.root.findViewById(toolbarScroll);
        panel.toolbar = panel.root.findViewById(toolbar);
        return panel;
    }

    /** Per-side margin of n buttons of size dim spread over the screen, never negative. */
    public static int computeGap(int screen, int dim, int n) {
        // Example: screen 1080, dim 200 and n 4 give (1080 - 800) / 8 = 35. Buttons wider than the
        // screen give a negative value, which is clamped to 0. n must be positive, or the division
        // throws.
        return Math.max(0, (screen - dim * n) / (2 * n));
    }

    /** A toolbar button opens its widget. */
    @Override
    public void onClick(View v) {
        // Clicks are ignored while locked or while a widget is open, so a second widget cannot
        // replace the first without closing it.
        if (locked || currentId != 0) return;
        // Reads the Integer tag set in the constructor; a view without such a tag would throw
        // here.
        currentId = (Integer) v.getTag();
        FuiWidget widget = getWidget();
        // Both toolbars are hidden, not only the visible one, so rotating while a widget is open
        // still shows a matching set.
        for (boolean side : FuiWidget.SIDES) {
            panels.get(side).rightScroll.setVisibility(View.GONE);
        }
        // Only populateButtons fills itemById, which resetState's showItem needs.
        widget.populateButtons(false);
        widget.populateButtons(true);
        for (boolean side : FuiWidget.SIDES) {
            Panel panel = panels.get(side);
            panel.title.setVisibility(View.GONE);
            panel.slider.setVisibility(View.GONE);
            panel.selector.setVisibility(View.VISIBLE);
            panel.buttons.setVisibility(View.VISIBLE);
        }
        // resetState runs after the panels are switched to the button row, with both sides already
        // populated.
        widget.resetState();
    }

    /** Closes the open widget and shows the toolbar again; the widget has left sub mode already. */
    public void deselect(boolean animate) {
        // Both callers pass false: the panels switch at once.
        currentId = 0;
        // Each panel goes back to showing only the toolbar scroll. The widget views are hidden
        // whether or not they were shown.
        for (boolean side : FuiWidget.SIDES) {
            Panel panel = panels.get(side);
            panel.title.setVisibility(View.GONE);
            panel.slider.setVisibility(View.GONE);
            panel.selector.setVisibility(View.GONE);
            panel.tools.setVisibility(View.GONE);
            panel.recycler.setVisibility(View.GONE);
            panel.rightScroll.setVisibility(View.VISIBLE);
        }
    }

    /** Closes the open item, or else the open widget; false when nothing was open. */
    public boolean handleBack() {
        // getWidget is null when currentId is 0, so Back is left to the caller.
        FuiWidget widget = getWidget();
        if (widget == null) return false;
        // With an item open, handleSelection is called on that id and the widget stays open.
        // Otherwise the widget leaves sub mode before deselect, which expects that order.
        if (widget.selectedId != FuiWidget.ITEM_ID_NONE) {
            widget.handleSelection(widget.selectedId, false, true, true);
        } else {
            widget.exitSubMode();
            deselect(false);
        }
        return true;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Every widget gets the flag, not only the open one.
        for (FuiWidget widget : widgets) widget.locked = locked;
        for (boolean side : FuiWidget.SIDES) {
            ViewGroup toolbar = panels.get(side).toolbar;
            // The child buttons of both toolbars are disabled together, and the controller's own
            // flag still blocks any click that arrives.
            for (int i = 0; i < toolbar.getChildCount(); i++) toolbar.getChildAt(i).setEnabled(!locked);
        }
    }

    public int getCurrentId() {
        return currentId;
    }

    /** The open widget, or null. */
    public FuiWidget getWidget() {
        // Ids map to list positions; for example, id 1 is widgets.get(0), the AdjustWidget.
        return currentId > 0 ? widgets.get(currentId - 1) : null;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void onOrientationChanged(int orientation) {
        // Any orientation other than landscape, including undefined, shows the portrait set. The
        // other set is only hidden, and its content is untouched.
        landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        panels.get(false).root.setVisibility(landscape ? View.GONE : View.VISIBLE);
        panels.get(true).root.setVisibility(landscape ? View.VISIBLE : View.GONE);
    }
}
