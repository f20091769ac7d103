/*
 * Hosts the pending-customers screen: a ViewPager backed by ViewPagerAdapter, paired with a
 * PendingTabIndicator whose tab names are rewritten from broadcasts on the
 * com.calbedor.dealer.PendingTile action. onCreate registers that receiver and builds the child
 * fragments and the adapter. onCreateView wires the pager and the indicator so each drives the
 * other, and onDestroy unregisters the receiver. mCurrentTab is shared by the page listener and
 * onResume, so analytics events and indicator state follow the selected page. Activity results are
 * handed to the SubPendingFragment page according to their result code.
 */
package com.calbedor.dealers.ui.tabs.pending;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.dealers.receiver.PendingTitleReceiver;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.util.CheatConfig;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.GrabRuleDialog;
import com.calbedor.dealers.widget.PendingTabIndicator;
import com.calbedor.framework.R;

import java.util.Observable;

public class PendingFragment extends BaseFragment {


    /**
     * Carries the id of a removed item to observers. removeItem stores cid before calling
     * setChanged and notifyObservers, so observers that read getItemId during the notification see
     * the new id. Without setChanged, notifyObservers would notify no one.
     */
    public static class RemoveItemWather extends Observable
    {
        private int cid;
        public void removeItem(int cid)
        {
            this.cid = cid;
            setChanged();
            notifyObservers();
        }

        public int getItemId()
        {
            return this.cid;
        }
    }
    /**
     * hasChanged answers true here, whatever setChanged or clearChanged last did.
     */
    public static class SwitchUserWatcher extends Observable
    {
        @Override
        public boolean hasChanged() {
            return true;
        }
    }
    /**
     * Publishes a pending count. setPendingCount stores the value before notifying, so observers
     * can read getPendingCount while they are being notified.
     */
    public static class PendingWatcher extends Observable
    {
        private int mPendingCount = 0;
        public void  setPendingCount(int count)
        {
            this.mPendingCount = count;
            setChanged();
            notifyObservers();
        }
        public int getPendingCount()
        {
            return this.mPendingCount;
        }
    }

    /**
     * Like SwitchUserWatcher, reports hasChanged as true unconditionally.
     */
    public static class NotityNewObservable extends Observable
    {
        @Override
        public boolean hasChanged() {
            return true;
        }
    }


    private PendingTitleReceiver mPendingTitleReceiver = null;

    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager = null;
    private PendingTabIndicator mTabIndicator = null;

    private SubPendingFragment mPengdingFrgt = null;
    private SubOrderFragment mOrderFrgt = null;
    /**
     * Index of the last selected pager page. It is 0 until a page is selected, and onResume reads
     * it to pick the analytics event.
     */
    private int mCurrentTab = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Renames indicator tabs from broadcasts. TabID picks the tab, and TabTitle must begin
        // with that tab's prefix. For example, SubOrderFragment's broadcast with TabID 0xEF and
        // title 抢单(3) renames tab 1 to 抢单(3). Broadcasts that arrive before onCreateView sets
        // mTabIndicator are dropped.
        mPendingTitleReceiver = new PendingTitleReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);

                if (intent == null)
                    return;
                if (!intent.hasExtra("TabID"))
                    return;

                if (mTabIndicator == null)
                    return;

                String title = intent.getStringExtra("TabTitle");
                switch (intent.getIntExtra("TabID", -1))
                {
                    case 0x00AB:
                        if (title.startsWith("待处理客户"))
                            mTabIndicator.setCurrentTabName(0, title);
                        break;
                    case 0x00EF:
                        if (title.startsWith("抢单"))
                            mTabIndicator.setCurrentTabName(1, title);
                        break;
                    default:
                        break;
                }
            }
        };

        // Must match the action that SubOrderFragment.synTabTitle broadcasts. Registration is
        // skipped when no activity is attached.
        IntentFilter filter = new IntentFilter("com.calbedor.dealer.PendingTile");
        if (getActivity() != null) {
            getActivity().registerReceiver(mPendingTitleReceiver, filter);
        }

        // Builds the child pages and the adapter only once per instance. The adapter uses the
        // child fragment manager, so its pages belong to this fragment.
        if (mPengdingFrgt == null)
        {
            mPengdingFrgt = new SubPendingFragment();
            mOrderFrgt = new SubOrderFragment();
            mAdapter = new ViewPagerAdapter(getChildFragmentManager());
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mPendingTitleReceiver);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {

        View v = inflater.inflate(R.layout.pending_frgt,container,false);
        mTabIndicator = (PendingTabIndicator)v.findViewById(R.id.tabindicator);
        mViewPager = (ViewPager)v.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        // Pager and indicator drive each other: scrolling moves the indicator, and tapping a tab
        // smoothly scrolls the pager.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                mTabIndicator.onTabChanged(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {

                // Events and the grab-rule dialog run only when the current item differs from
                // mCurrentTab, so re-selecting the page already recorded logs nothing. On page 1
                // the dialog is guarded by CheatConfig.hasshowGrabRuleTip, and showGrabRuleTip is
                // called right after the dialog opens.
                if (mViewPager.getCurrentItem() != mCurrentTab) {
                    switch (position) {
                        case 0:
                            UMHelper.onEvent(getActivity(), UMHelper.View_PendingPage_PendingSubPage);
                            break;
                        case 1:
                            UMHelper.onEvent(getActivity(), UMHelper.View_PendingPage_GrabOrderSubPage);
                            if (!CheatConfig.getInstance().hasshowGrabRuleTip()) {
                                GrabRuleDialog grabRuleDlg = new GrabRuleDialog(getActivity());
                                grabRuleDlg.show();

                                CheatConfig.getInstance().showGrabRuleTip();
                            }
                            break;
                        default:
                            break;
                    }
                }

                mTabIndicator.onTabSelected(position);
                mCurrentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if (state == ViewPager.SCROLL_STATE_IDLE)
                    mTabIndicator.onTabScrollEnd(mCurrentTab);
            }
        });
        mTabIndicator.setOnTabSelected(new PendingTabIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {

                mViewPager.setCurrentItem(position, true);
            }
        });

        // The indicator stays hidden, though the pager listener still updates it.
        mTabIndicator.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Logs the view event for the remembered tab on every resume and resyncs the indicator.
        // mTabIndicator is still null if onCreateView has not run.
        switch (mCurrentTab) {
            case 0:
                UMHelper.onEvent(getActivity(), UMHelper.View_PendingPage_PendingSubPage);
                break;
            case 1:
                UMHelper.onEvent(getActivity(), UMHelper.View_PendingPage_GrabOrderSubPage);
                break;
            default:
                break;
        }
        if (mTabIndicator != null) {
            mTabIndicator.onTabSelected(mCurrentTab);
            mTabIndicator.onTabScrollEnd(mCurrentTab);
        }

    }

    @Override
    protected void onRequestSucceed(int orderNum, Response response, Object[] tag) {

    }

    @Override
    protected void onRequestError(int orderNum, int errorNo, String strMsg, Object[] tag) {

    }

    @Override
    public void doNetworkInitRequest() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                // Branches on resultCode, not requestCode, using SubPendingFragment's constants.
                // Delete, forward and handle results all remove the item. A modify result passes
                // the returned photo URL and note name to the pending page, and is ignored when it
                // carries no Intent.
                switch(resultCode)
                {
                    case  SubPendingFragment.DeleteCustomer:
                    case  SubPendingFragment.ForwordCustomer:
                    case  SubPendingFragment.HandlerPending:
                        mPengdingFrgt.removeItem();
                        break;

                    case SubPendingFragment.ModifyCustomer:

                        if (data != null) {
                            String notename = data.getStringExtra("CustomerNoteName");
                            String url = data.getStringExtra("CustomerPhoto");
                            mPengdingFrgt.onModifyCustomer(url,notename);
                        }

                        break;

                    default:
                        break;
                }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter
    {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Every position returns the same SubPendingFragment, and getCount reports one page,
            // so the pager holds only that page.
            return mPengdingFrgt;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

}
