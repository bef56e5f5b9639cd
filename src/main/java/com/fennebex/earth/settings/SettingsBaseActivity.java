/*
 * Builds a full-screen settings screen that draws the native scene on an XMOD surface. Over it sit
 * a wrap-around pager of settings pages, page-indicator circles and arrow buttons. onCreate
 * replaces the whole window content, wires these controls, and registers a layout listener that
 * keeps the overlay inside the visible display frame. The pager holds seven fragments, five of
 * them real; scrolling keeps the matching circle lit, and settling on a copied end page jumps
 * silently to the real page. Any fragment on the back stack hides the pager controls until the
 * stack empties. Each resume marks settings as shown and runs a license check.
 */
package com.fennebex.earth.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennebex.earth.Hooks;
import com.fennebex.earth.UpdateReceiver;
import com.fennebex.earth.settings.fragments.EmptySettingsFragment;
import com.fennebex.earth.settings.fragments.InfoSettingsFragment;
import com.fennebex.earth.settings.fragments.MainSettingsFragment;
import com.fennebex.earth.settings.fragments.MoreAppsSettingsFragment;
import com.fennebex.earth.settings.fragments.MyViewPager;
import com.fennebex.earth.settings.fragments.SupportFragment;
import com.fennebex.pro.earth.R;
import com.renrovik.addons.licensing.Licensing;
import com.renrovik.application.Application;
import com.renrovik.nativeui.XMODSurfaceView;

public class SettingsBaseActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    public View rootView;
    public RelativeLayout mainLayout;
    public XMODSurfaceView surfaceView;

    public LinearLayout indicatorLayout;
    public View scrollLeftButton;
    public View scrollRightButton;
    public MyViewPager viewPager;
    /**
     * Subclasses set this in their constructor; it chooses the surface ID and whether transitions
     * are turned off on pause.
     */
    public boolean isDaydream = false;
    public View settingsContainer;
    int circleMarginPx;

    // The first and last pages repeat the opposite ends, so the pager can wrap around
    final Fragment[] fragments = {
            new EmptySettingsFragment(),
            new InfoSettingsFragment(),
            new MainSettingsFragment(),
            new MoreAppsSettingsFragment(),
            new SupportFragment(),
            new EmptySettingsFragment(),
            new InfoSettingsFragment(),
    };

    /**
     * Lights only the circle at pos, which runs 0 to 4, and resets every other circle; a pos
     * outside that range leaves all circles in the default look.
     */
    void updateCircles(int pos) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            final View child = indicatorLayout.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            if(i == pos) {
                child.setBackgroundResource(R.drawable.circle_active);
            } else {
                child.setBackgroundResource(R.drawable.circle_default);
            }
            // Setting the same params back requests a new layout for the child.
            child.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        surfaceView.updateRotation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeds the version and loads the native library before inflating the layout that contains
        // the XMOD surface view.
        UpdateReceiver.ensureVersion(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        Application.LoadLibrary(getApplicationContext(), "libEarth");

        // The fullscreen and hide-navigation layout flags let the surface extend behind the system
        // bars; onGlobalLayout then moves the controls back inside the visible frame.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        rootView = findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) rootView;
        while(root.getParent() instanceof ViewGroup)
        {
            // Clear every ancestor of the content view; the settings layout goes into the topmost one
            root = (ViewGroup) root.getParent();
            root.removeAllViews();
        }
        // Attaching to the topmost ancestor means the activity's findViewById calls below search
        // the new layout.
        this.getLayoutInflater().inflate(R.layout.settings_activity, root, true);
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        surfaceView = (XMODSurfaceView) findViewById(R.id.xmodSurfaceView);
        surfaceView.getSurface().setID(isDaydream?4:2); // 4 for daydream settings, 2 for wallpaper settings
        indicatorLayout = (LinearLayout) findViewById(R.id.circles);
        scrollLeftButton = findViewById(R.id.scrollLeft);
        scrollRightButton = findViewById(R.id.scrollRight);
        viewPager = (MyViewPager) findViewById(R.id.pager);
        settingsContainer = findViewById(R.id.settingsContainer);

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This listener fires on every layout pass; layoutPending makes onGlobalLayout act only on
        // every other call.
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        layoutPending = true;

        // Returns false so the touch is not consumed and still reaches normal handling; only a
        // press, not a move or release, triggers the license check.
        final View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    Licensing.check(getApplicationContext());
                }
                return false;
            }
        };
        surfaceView.setOnTouchListener(touchListener);
        // The pager is given the surface and the same listener.
        viewPager.setTouchTarget(surfaceView, touchListener);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                // Seven pages: indices 1 to 5 are the real pages, index 0 copies page 5, and index
                // 6 copies page 1.
                return fragments.length;
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The page counted as current after rounding the scroll position; it is 0 before the
            // first callback.
            private int currentPage;
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Rounds to the nearer page: an offset of half or more counts as the next page, so
                // position 2 with offset 0.7 becomes 3.
                if(!(positionOffset < 0.5f))
                {
                    position ++;
                }
                // Skips repeated callbacks for the same page, so the circles change only when the
                // page changes.
                if(position  == currentPage) return;
                currentPage = position;
                // Maps a pager index to one of the 5 circles: page 1 gives 0 and page 5 gives 4,
                // while copy page 0 gives (-1+5)%5 = 4 and copy page 6 gives (5+5)%5 = 0, matching
                // the pages they copy. Adding the length keeps the left operand non-negative.
                updateCircles( (currentPage-1 + fragments.length-2)%(fragments.length-2));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == ViewPager.SCROLL_STATE_IDLE) // jump from a repeated end page to its real counterpart
                {
                    // Jumping without animation only after the scroll stops hides the swap, and
                    // scrolling can then continue past either end.
                    if(currentPage == 0)
                    {
                        viewPager.setCurrentItem(fragments.length-2, false);
                    }
                    else if(currentPage == fragments.length-1)
                    {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }

        });
        // Starts on the first real page, which matches the updateCircles(0) call below.
        viewPager.setCurrentItem(1, false);
        // Keeps all seven pages alive, so the jumps between copies and real pages do not recreate
        // fragments.
        viewPager.setOffscreenPageLimit(fragments.length);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        circleMarginPx = Math.round(metrics.xdpi * 20.0f / DisplayMetrics.DENSITY_DEFAULT);
        // One circle for each real page, five in all.
        for (int i = 0; i < fragments.length - 2; i++)
        {
            final View circle = LayoutInflater.from(this).inflate(R.layout.circle, indicatorLayout, false);
            // A final copy of i for the listener; circle j opens pager page j+1, skipping copy
            // page 0.
            final int j = i;
            circle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    viewPager.setCurrentItem(j+1, true);
                }
            });
            indicatorLayout.addView(circle);
        }
        // Circle 0 matches the starting page 1 set above.
        updateCircles(0);

        scrollLeftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clamped at page 0; landing there leads to the jump to page 5 once the scroll is
                // idle.
                viewPager.setCurrentItem(Math.max(0, viewPager.getCurrentItem() - 1), true);
            }
        });

        scrollRightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clamped by the pager's current child view count; reaching page 6 leads the idle
                // handler to wrap to page 1.
                viewPager.setCurrentItem(Math.min(viewPager.getChildCount(), viewPager.getCurrentItem() + 1), true);
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener( new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Any back stack entry hides the pager, the arrows and the circles, and popping
                // the last entry shows them again.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    viewPager.setVisibility(View.GONE);
                    scrollLeftButton.setVisibility(View.GONE);
                    scrollRightButton.setVisibility(View.GONE);
                    indicatorLayout.setVisibility(View.GONE);
                } else {
                    viewPager.setVisibility(View.VISIBLE);
                    scrollLeftButton.setVisibility(View.VISIBLE);
                    scrollRightButton.setVisibility(View.VISIBLE);
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * True when the next onGlobalLayout call should apply margins; set first in onCreate.
     */
    private boolean layoutPending;
    @Override
    public void onGlobalLayout() {
        // The setLayoutParams calls below request another layout, which calls this method again;
        // that call only re-arms the flag, so margins are not applied in an endless loop.
        if(layoutPending) {
            layoutPending = false;
            Rect rect = new Rect();
            // Each margin is the gap between a surface edge and the visible frame: a surface 1920
            // px tall with a frame bottom at 1776 gives a bottom margin of 144, lifting the
            // controls above the navigation bar.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            ((RelativeLayout.LayoutParams)indicatorLayout.getLayoutParams()).bottomMargin = surfaceView.getHeight() - rect.bottom;
            ((RelativeLayout.LayoutParams)indicatorLayout.getLayoutParams()).leftMargin = rect.left;
            ((RelativeLayout.LayoutParams)indicatorLayout.getLayoutParams()).rightMargin = surfaceView.getWidth() - rect.right;
            indicatorLayout.setLayoutParams(indicatorLayout.getLayoutParams());

            ((RelativeLayout.LayoutParams)settingsContainer.getLayoutParams()).bottomMargin = surfaceView.getHeight() - rect.bottom;
            ((RelativeLayout.LayoutParams)settingsContainer.getLayoutParams()).leftMargin = rect.left;
            ((RelativeLayout.LayoutParams)settingsContainer.getLayoutParams()).rightMargin = surfaceView.getWidth() - rect.right;
            // The settings container gets the same three margins as the circles.
            settingsContainer.setLayoutParams(settingsContainer.getLayoutParams());

            ((RelativeLayout.LayoutParams)scrollLeftButton.getLayoutParams()).leftMargin = rect.left;
            // Each arrow button only gets the margin on its own side.
            scrollLeftButton.setLayoutParams(scrollLeftButton.getLayoutParams());

            ((RelativeLayout.LayoutParams)scrollRightButton.getLayoutParams()).rightMargin = surfaceView.getWidth() - rect.right;
            scrollRightButton.setLayoutParams(scrollRightButton.getLayoutParams());

        } else {
            layoutPending = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The surface pauses and resumes together with the activity.
        surfaceView.onPause();
        if(!isDaydream) overridePendingTransition(0, 0); // disable transition animations
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Wallpaper's engine reads this flag and stops opening settings on its own in preview.
        settings.edit().putBoolean("settings_shown", true).apply();

        Licensing.check(getApplicationContext());
        // The extra opens page 4, the SupportFragment; since the intent stays the same, this
        // happens on every resume.
        if (getIntent().getBooleanExtra("show_support_options", false))
            viewPager.setCurrentItem(4, false);
        Hooks.onSessionStart(this);
    }

    /**
     * Opens this app's store page and then shows a thanks toast; if starting the activity throws,
     * the exception is dropped before the toast, so nothing appears. The public View-parameter
     * signature fits an XML onClick attribute.
     */
    public void onXLButtonClick(View v)
    {
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennebex.pro.earth")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(getLayoutInflater().inflate(R.layout.thanks_toast, null));
            toast.show();
        }
        catch (Exception e) {}
    }

}
