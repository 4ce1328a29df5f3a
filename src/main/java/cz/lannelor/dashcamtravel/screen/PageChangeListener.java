/*
 * Page callback over the list of page keys. It redirects the FAKE_START and FAKE_END sentinel
 * pages and forwards every other key to ActivityMain.selectPage.
 */
package cz.lannelor.dashcamtravel.screen;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import unnamed.ActivityMainBinding;
import unnamed.Intrinsics;
import unnamed.PageType;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final List pages;
    public final ActivityMain activity;

    public PageChangeListener(final List pages, final ActivityMain activity) {
        super();
        this.pages = pages;
        this.activity = activity;
    }

    @Override
    public void c(final int position) {
        super.c(position);
        // On FAKE_START, viewPager.j receives pages.size() - 2, which is 3 for a list of 5 keys;
        // on FAKE_END it receives 1. Both calls pass false.
        if (Intrinsics.areEqual(this.pages.get(position), PageType.FAKE_START.getKey())) {
            ((ActivityMainBinding)this.activity.getBinding()).viewPager.j(this.pages.size() - 2, false);
        } else if (Intrinsics.areEqual(this.pages.get(position), PageType.FAKE_END.getKey())) {
            ((ActivityMainBinding)this.activity.getBinding()).viewPager.j(1, false);
        } else {
            ActivityMain.selectPage(this.activity, (String)this.pages.get(position));
        }
    }
}
