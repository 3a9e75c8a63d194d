/*
 * A horizontal LinearLayout that keeps one TabView child checked at a time, much like a radio
 * group. Its hierarchy listener gives each added TabView an id and a shared TabCheckListener. When
 * a tab reports a check, the group unchecks the previously checked tab with suppressCallbacks set,
 * then records the new id and notifies its OnCheckedChangeListener. A checkedTab id read from XML
 * is only stored at construction and is applied to the child in onFinishInflate.
 */
package com.fenvitro;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.module.commonui.R;

/**
 * Group of tabs
 */
public class TabGroup extends LinearLayout {
    /**
     * View id of the checked tab, or -1 for none; it may hold an XML-supplied id before that child
     * exists.
     */
    private int checkedTabId = -1;
    private OnCheckedChangeListener onCheckedChangeListener;
    private ChildHierarchyListener hierarchyListener;
    private TabView.OnCheckedChangeWidgetListener widgetCheckListener;
    /**
     * True while the group itself changes a child's checked state, so the callback that change
     * fires is ignored.
     */
    private boolean suppressCallbacks = false;

    /**
     * <p>Listener added to every TabView child to track its check changes</p>
     */
    private class TabCheckListener implements TabView.OnCheckedChangeWidgetListener {

        @Override
        public void onTabChecked(TabView buttonView, boolean isChecked) {
            if (suppressCallbacks) {
                return;
            }

            // Unchecking the old tab fires its own callback; without the flag that callback would
            // overwrite checkedTabId with the old tab's id.
            suppressCallbacks = true;
            if (checkedTabId != -1) {
                setChildChecked(checkedTabId, false);
            }
            suppressCallbacks = false;

            int tabId = buttonView.getId();
            setCheckedId(tabId);
        }
    }

    public TabGroup(Context context) {
        super(context);

        initFromAttributes(null, 0);
    }
    public interface OnCheckedChangeListener {
        public void onTabChecked(TabGroup tabGroup, int tabId);
    }

    /**
     * Installed as the real hierarchy listener so the group always wires its tabs; a caller's
     * listener is kept in delegate and forwarded every event.
     */
    private class ChildHierarchyListener implements OnHierarchyChangeListener {

        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == TabGroup.this) {
                if (child instanceof TabView) {
                    // Tabs are looked up by id in setChildChecked, so each one needs a unique id.
                    if (child.getId() == View.NO_ID) {
                        child.setId(View.generateViewId());
                    }

                    ((TabView) child).setOnCheckedChangeWidgetListener(widgetCheckListener);
                }
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == TabGroup.this) {
                if (child instanceof TabView) {
                    ((TabView) child).setOnCheckedChangeWidgetListener(null);
                }
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Only records and reports the id; callers must update the children's checked state
     * themselves.
     */
    private void setCheckedId(int tabId) {
        checkedTabId = tabId;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onTabChecked(this, tabId);
        }
    }

    /**
     * Initializes this view from the set of attributes defined in your style, or default styles if provided.
     *
     * @param set   attribute set
     * @param defStyleAttr   0 if not defined
     */
    private void initFromAttributes(AttributeSet set, int defStyleAttr) {
        final TypedArray xmlAttributes = getContext().obtainStyledAttributes(set, R.styleable.TabGroup, defStyleAttr, 0);

        final int checkedButtonId = xmlAttributes.getResourceId(R.styleable.TabGroup_checkedTab, -1);
        if (checkedButtonId != -1) {
            checkedTabId = checkedButtonId;
        }

        xmlAttributes.recycle();

        widgetCheckListener = new TabCheckListener();
        hierarchyListener = new ChildHierarchyListener();
        // Uses super because the overridden setter only stores a delegate and would not install
        // the wrapper.
        super.setOnHierarchyChangeListener(hierarchyListener);

        setOrientation(HORIZONTAL);
    }

    private void setChildChecked(int tabId, boolean check) {
        View view = findViewById(tabId);
        if (view != null) {
            if (view instanceof TabView) {
                ((TabView)view).setChecked(check);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A tab that arrives already checked takes over: the previous tab is unchecked silently
        // and the new id reported, all before super.addView attaches the child and its listener.
        if (child instanceof TabView) {
            TabView buttonChild = ((TabView) child);
            if (buttonChild.isChecked()) {
                suppressCallbacks = true;
                if (checkedTabId != -1) {
                    setChildChecked(checkedTabId, false);
                }
                suppressCallbacks = false;
                setCheckedId(buttonChild.getId());
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the XML checkedTab now that inflated children exist, checking that tab silently
        // and then notifying the listener once.
        if (checkedTabId != -1) {
            suppressCallbacks = true;
            setChildChecked(checkedTabId, true);
            suppressCallbacks = false;
            setCheckedId(checkedTabId);
        }
    }

    public void checkTab(int tabViewId) {
        // Re-checking the current tab does nothing, but -1 always passes. For example, with tab 5
        // checked, checkTab(-1) unchecks 5, checks nothing and reports -1.
        if ((tabViewId == checkedTabId) && (tabViewId != -1)) { return; }

        if (checkedTabId != -1) {
            setChildChecked(checkedTabId, false);
        }

        if (tabViewId != -1) {
            setChildChecked(tabViewId, true);
        }

        setCheckedId(tabViewId);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(attrs, 0);
    }

    public TabGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initFromAttributes(attrs, defStyle);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return TabGroup.class.getName();
    }

    public int getCheckedTabViewId() {
        return checkedTabId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Keeps the internal wrapper in place and routes the caller's listener through it.
        hierarchyListener.delegate = listener;
    }

    public void clearCheck() {
        checkTab(-1);
    }
}
