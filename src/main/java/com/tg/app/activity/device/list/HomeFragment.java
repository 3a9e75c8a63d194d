/*
 * Hosts a bottom tab bar with three tabs (device list, messages, mine) and swaps their child
 * fragments in one container. Each tab click goes to selectTab, which creates a child fragment the
 * first time its tab is chosen, adds it through the child fragment manager, hides the one shown
 * before and recolors the icons, labels and status bar. The device list fragment is shared:
 * whichever of it and the mine fragment is created second links the mine fragment to it, and the
 * message fragment reads devices through a provider that asks the device list fragment at call
 * time. Activity results, new intents, refreshes and back presses from the host go to the child
 * that applies.
 */
package com.tg.app.activity.device.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseFragment;
import com.module.commonui.R;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.message.msg.MessageFragment;

import java.util.List;

public class HomeFragment extends BaseFragment
{
    public static final String TAG = "HomeFragmentTAG";
    private static final int TAB_NONE = -1;
    private static final int TAB_HOME = 0;
    private static final int TAB_MESSAGE = 1;
    private static final int TAB_MINE = 2;

    private View rootView;
    private View homeTabRoot;
    private ImageView homeTabIcon;
    private TextView homeTabText;
    private View messageTabRoot;
    private ImageView messageTabIcon;
    private TextView messageTabText;
    private View mineTabRoot;
    private ImageView mineTabIcon;
    private TextView mineTabText;
    /**
     * Starts as TAB_NONE so the first selectTab(TAB_HOME) call is not skipped by the reselect
     * check.
     */
    private int selectedTab = TAB_NONE;

    private MessageFragment.DeviceProvider deviceProvider;
    private DeviceListFragment deviceListFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;

    /**
     * The child fragment currently shown in the container; selectTab compares against it to decide
     * what to hide.
     */
    private Fragment lastFragment;

    /**
     * Needs rootView to be inflated first. The final call creates and shows the device list
     * fragment every time the view is built.
     */
    private void initViews()
    {
        homeTabRoot = rootView.findViewById(com.tg.app.R.id.bottom_tab_home_root);
        homeTabIcon = rootView.findViewById(com.tg.app.R.id.bottom_tab_home_icon);
        homeTabText = rootView.findViewById(com.tg.app.R.id.bottom_tab_home_text);

        messageTabRoot = rootView.findViewById(com.tg.app.R.id.bottom_tab_message_root);
        messageTabIcon = rootView.findViewById(com.tg.app.R.id.bottom_tab_message_icon);
        messageTabText = rootView.findViewById(com.tg.app.R.id.bottom_tab_message_text);

        mineTabRoot = rootView.findViewById(com.tg.app.R.id.bottom_tab_mine_root);
        mineTabIcon = rootView.findViewById(com.tg.app.R.id.bottom_tab_mine_icon);
        mineTabText = rootView.findViewById(com.tg.app.R.id.bottom_tab_mine_text);

        homeTabRoot.setOnClickListener(this::onHomeTabClick);
        messageTabRoot.setOnClickListener(this::onMessageTabClick);
        mineTabRoot.setOnClickListener(this::onMineTabClick);

        selectTab(TAB_HOME);
    }

    private void selectTab(int tab)
    {
        // Tapping the current tab does nothing, so the device list's onTabReShow only runs when
        // returning from another tab.
        if (selectedTab == tab)
        {
            return; // No need to reselect already selected tab
        }

        // Chosen here but applied only after the transaction is committed, at the end of the
        // method.
        int statusBarColor;
        if (tab == TAB_MESSAGE)
        {
            getActivity().getResources().getInteger(com.module.commonui.R.integer.layout_brirolin_global_message_page_style);
            //在消息页,状态栏永远设置为白色背景
            statusBarColor = getResources().getColor(R.color.white);
            StatusBarUtils.setStatusBarDark(getActivity(), true);

        }
        else
        {
            statusBarColor = getResources().getColor(R.color.global_customize_fixed_color_light_gray);
            StatusBarUtils.setStatusBarDark(getActivity(), true);
        }


        // A single transaction carries the add, hide and show for this switch, so they apply
        // together.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        homeTabIcon.setImageResource(tab == TAB_HOME ? com.tg.app.R.drawable.ic_brirolin_global_icon_home_main_color : com.tg.app.R.drawable.ic_brirolin_global_icon_home_gray);
        messageTabIcon.setImageResource(tab == TAB_MESSAGE ? com.tg.app.R.drawable.ic_brirolin_global_icon_msg_main_color : com.tg.app.R.drawable.ic_brirolin_global_icon_msg_gray);
        mineTabIcon.setImageResource(tab == TAB_MINE ? com.tg.app.R.drawable.ic_brirolin_global_icon_mine_main_color : com.tg.app.R.drawable.ic_brirolin_global_icon_mine_gray);

        homeTabText.setTextColor(getResources().getColor(tab == TAB_HOME ? com.tg.app.R.color.global_customize_main_color : com.tg.app.R.color.global_customize_fixed_color_gray));
        messageTabText.setTextColor(getResources().getColor(tab == TAB_MESSAGE ? com.tg.app.R.color.global_customize_main_color : com.tg.app.R.color.global_customize_fixed_color_gray));
        mineTabText.setTextColor(getResources().getColor(tab == TAB_MINE ? com.tg.app.R.color.global_customize_main_color : com.tg.app.R.color.global_customize_fixed_color_gray));

        // Local copy of the fragment shown before this call; the branches below overwrite the
        // field with the new one.
        Fragment lastFragment = HomeFragment.this.lastFragment;
        if (deviceProvider == null)
        {
            // Created once. The lambda reads deviceListFragment when it is called rather than when
            // it is created, so it always sees the current instance.
            deviceProvider = () -> getDeviceList();
        }
        if (tab == TAB_HOME)
        {
            if (deviceListFragment == null)
            {
                deviceListFragment = DeviceListFragment.newInstance(false, getArguments());
                // Links the two fragments whichever is created second; the mirror check is in the
                // mine branch below.
                if (mineFragment != null)
                {
                    mineFragment.setDeviceListFragment(deviceListFragment);
                }

                fragmentTransaction.add(com.tg.app.R.id.sub_tab_container, deviceListFragment);
            }
            else
            {
                // An existing device list is told it is visible again instead of being added a
                // second time.
                deviceListFragment.onTabReShow();
            }
            HomeFragment.this.lastFragment = deviceListFragment;
        }
        else if (tab == TAB_MESSAGE)
        {
            if (messageFragment == null)
            {
                messageFragment = MessageFragment.newInstance(getArguments(), false);
                messageFragment.setDeviceProvider(deviceProvider);
                fragmentTransaction.add(com.tg.app.R.id.sub_tab_container, messageFragment);
            }
            HomeFragment.this.lastFragment = messageFragment;
        }
        else if (tab == TAB_MINE)
        {
            if (mineFragment == null)
            {
                mineFragment = MineFragment.newInstance();
                if (deviceListFragment != null)
                {
                    mineFragment.setDeviceListFragment(deviceListFragment);
                }
                fragmentTransaction.add(com.tg.app.R.id.sub_tab_container, mineFragment);
            }
            HomeFragment.this.lastFragment = mineFragment;
        }

        // Nothing is hidden on the first call (no previous fragment) or when the same fragment
        // stays. Example: home to message hides deviceListFragment and shows messageFragment.
        if (lastFragment != null && lastFragment != HomeFragment.this.lastFragment)
        {
            fragmentTransaction.hide(lastFragment);
        }
        fragmentTransaction.show(HomeFragment.this.lastFragment);

        // Allows the commit even after the host has saved its state; the change may then be lost
        // if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();

        StatusBarUtils.setStatusBarColor(getActivity(), statusBarColor);

        // Updated last, so the reselect check compares against the tab that was fully applied.
        selectedTab = tab;
    }

    /**
     * Backs the message fragment's provider and returns null while no device list fragment exists.
     */
    private List getDeviceList()
    {
        if (deviceListFragment != null)
        {
            return deviceListFragment.getDeviceItems();
        }
        return null;
    }

    /**
     * Copies the caller's entries into a new Bundle, so the fragment always has non-null
     * arguments, even when args is null.
     */
    public static HomeFragment newInstance(Bundle args)
    {
        HomeFragment fragment = new HomeFragment();
        Bundle newArgs = new Bundle();
        if (args != null)
        {
            newArgs.putAll(args);
        }
        fragment.setArguments(newArgs);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the device list fragment receives activity results here; the other tabs get none.
        if (deviceListFragment != null)
        {
            deviceListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(com.tg.app.R.layout.fragment_brirolin_home_tabs_container, container, false);
        initViews();
        return rootView;
    }

    /**
     * With no device list yet, the intent extras are merged into the arguments, which are later
     * passed to DeviceListFragment.newInstance.
     */
    public void onNewIntent(Intent intent)
    {
        if (deviceListFragment != null)
        {
            deviceListFragment.onNewIntent(intent);
        }
        else
        {
            Bundle args = getArguments();
            if (args == null)
            {
                args = new Bundle();
            }
            args.putAll(intent.getExtras());
        }
    }

    /**
     * Does nothing until the device list tab has been created.
     */
    public void refreshDevices()
    {
        if (deviceListFragment != null)
        {
            deviceListFragment.onActivityRestart();
        }
    }

    private void onHomeTabClick(View v)
    {
        selectTab(TAB_HOME);
    }

    private void onMessageTabClick(View v)
    {
        selectTab(TAB_MESSAGE);
    }

    private void onMineTabClick(View v)
    {
        selectTab(TAB_MINE);
    }

    /**
     * Returns the selected child's answer. Returns false when its fragment does not exist, which
     * leaves the back press to the host.
     */
    public boolean handleBackPressed()
    {
        if (TAB_HOME == selectedTab && deviceListFragment != null)
        {
            return deviceListFragment.handleBackPressed();
        }
        else if (TAB_MESSAGE == selectedTab && messageFragment != null)
        {
            return messageFragment.onBackPressed();
        }
        else if (TAB_MINE == selectedTab && mineFragment != null)
        {
            return mineFragment.handleBackPressed();
        }
        return false;
    }
}
