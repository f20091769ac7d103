/*
 * Hosts three child fragments as pages of a ViewPager kept in step with a CustomerTabIndicator.
 * Page swipes drive the indicator through the scroll callbacks, and taps on the indicator scroll
 * the pager, with mCurrentTab holding the selected page for both directions. An
 * UnreadMessageReceiver is registered in onCreate and unregistered in onDestroy. Each unread-count
 * change calls notifyAllSub, whose ContactsRefresh broadcast the contact list page listens for in
 * order to reload. Analytics page events are sent on tab switches and on resume.
 */
package com.calbedor.dealers.ui.tabs.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.receiver.UnreadMessageReceiver;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.CustomerTabIndicator;
import com.calbedor.framework.R;

public class CustomerFragment extends BaseFragment {

    private ViewPager mViewPager = null;
    private CustomerTabIndicator mTabIndicator = null;

    private ViewPagerAdapter mAdapter;

    private SubLastContactFragment mLastFrgt;
    private SubImportantFragment mImportantFrgt;
    private SubContactsFragment mContactFrgt;
    private UnreadMessageReceiver unreadMessageReceiver;

    /**
     * Index 0–2 of the page last selected; onResume reads it to report and redraw the right tab.
     */
    private int mCurrentTab = 0;

    /**
     * Sends the app-wide "com.calbedor.dealer.ContactsRefresh" action; SubContactsFragment
     * registers for this action and reloads its contacts from ContactDb when it arrives.
     */
    static public void notifyAllSub() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.calbedor.dealer.ContactsRefresh");
        MyApplication.getInstance().sendBroadcast(broadcast);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 子fragment
        if (mLastFrgt == null) {
            // Because of the null check, a second onCreate on this instance keeps the existing
            // child fragments and adapter.
            mLastFrgt = new SubLastContactFragment();
            mImportantFrgt = new SubImportantFragment();
            mContactFrgt = new SubContactsFragment();

            // getChildFragmentManager nests the pages inside this fragment rather than in the
            // activity.
            mAdapter = new ViewPagerAdapter(getChildFragmentManager());
        }

        // Each unread-count change only broadcasts a refresh; the count itself is not used here.
        unreadMessageReceiver = new UnreadMessageReceiver(getActivity(), new UnreadMessageReceiver.Listener() {
            @Override
            public void onChange(int unReadTotalNum) {
                notifyAllSub();
            }
        });
        unreadMessageReceiver.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.customer_frgt, container, false);

        mTabIndicator = (CustomerTabIndicator) v.findViewById(R.id.tabindicator);
        mViewPager = (ViewPager) v.findViewById(R.id.viewpager);

        // The adapter was built in onCreate, so a recreated view reuses the same three page
        // fragments.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 切换tab
                if (mCurrentTab != position) {
                    // Analytics fire only on a real change of page, so selecting the current page
                    // again sends no event, while the indicator is still updated either way.
                    switch (position) {
                        case 0:
                            UMHelper.onEvent(getActivity(), UMHelper.View_MCPage_RCSubPage);
                            break;
                        case 1:
                            UMHelper.onEvent(getActivity(), UMHelper.View_MCTab_VIPCSubPage);
                            break;
                        case 2:
                            UMHelper.onEvent(getActivity(), UMHelper.View_MCTab_CABookSubPage);
                            break;
                    }
                }
                mTabIndicator.onTabSelected(position);
                mCurrentTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards the scroll fraction so the indicator can follow a drag; for example,
                // position 0 with offset 0.5 is halfway toward page 1.
                mTabIndicator.onTabChanged(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The indicator is told the final tab only once scrolling has settled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mTabIndicator.onTabScrollEnd(mCurrentTab);
                }
            }
        });

        mTabIndicator.setOnTabSelected(new CustomerTabIndicator.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int index) {
                // Smooth-scrolls the pager; when the index differs from the current page,
                // onPageSelected then updates mCurrentTab and sends the analytics event.
                mViewPager.setCurrentItem(index, true);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        // Reports the page shown on return to this fragment, using the same event mapping as
        // onPageSelected.
        switch (mCurrentTab) {
            case 0:
                UMHelper.onEvent(getActivity(), UMHelper.View_MCPage_RCSubPage);
                break;
            case 1:
                UMHelper.onEvent(getActivity(), UMHelper.View_MCTab_VIPCSubPage);
                break;
            case 2:
                UMHelper.onEvent(getActivity(), UMHelper.View_MCTab_CABookSubPage);
                break;
        }
        super.onResume();
        // mTabIndicator is assigned in onCreateView; the check skips the re-sync when no view has
        // been built.
        if (mTabIndicator != null) {
            mTabIndicator.onTabSelected(mCurrentTab);
            mTabIndicator.onTabScrollEnd(mCurrentTab);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with register() in onCreate so the receiver does not outlive the fragment.
        unreadMessageReceiver.unregister();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
        // No request codes are handled, so every success falls to the default branch.
        switch (requestCode) {

            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {

    }

    @Override
    public void doNetworkInitRequest() {

    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frg = null;
            // Returns the instances made in onCreate; FragmentPagerAdapter asks for an item only
            // when the child manager does not already hold that page. Positions outside 0–2 would
            // yield null, but getCount limits the pager to three.
            switch (position) {
                case 0:
                    frg = mLastFrgt;
                    break;

                case 1:
                    frg = mImportantFrgt;
                    break;

                case 2:
                    frg = mContactFrgt;
                    break;
            }
            return frg;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of cases in getItem.
            return 3;
        }

    }
}
