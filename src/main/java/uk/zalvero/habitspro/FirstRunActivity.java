/*
 * Shows a swipeable intro whose pages are built lazily from the parallel arrays
 * Configuration.TITLES, INTRO_TEXTS and ICONS, indexed by page position. The done button and back
 * share one exit path, which clears HabitList.FIRST_RUN, returns RESULT_OK to the caller and
 * finishes.
 */
package uk.zalvero.habitspro;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The intro shown on the first start: one page per entry of Configuration.TITLES. Ending it, by
 * its button or by back, stores that it has been seen, so it shows once.
 */
@EActivity(R.layout.first_run_activity)
public class FirstRunActivity extends AppCompatActivity {

    @ViewById
    ViewPager pager;

    @AfterViews
    void afterViews() {
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                IntroFragment page = IntroFragment_.builder().build();
                // The page count comes from TITLES alone, so INTRO_TEXTS and ICONS need at least
                // as many entries. If they have fewer, a page past their end throws
                // ArrayIndexOutOfBoundsException.
                page.setTitle(Configuration.TITLES[position]);
                page.setMainText(Configuration.INTRO_TEXTS[position]);
                page.setDrawableId(Configuration.ICONS[position]);
                return page;
            }

            @Override
            public int getCount() {
                return Configuration.TITLES.length;
            }
        });
    }

    @Click
    void doneButton() {
        endIntro();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back ends the intro and stores the flag exactly as the done
        // button does, instead of only closing the screen.
        endIntro();
    }

    private void endIntro() {
        // commit() writes synchronously, so the flag is already stored when the caller receives
        // the result.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(HabitList.FIRST_RUN, false).commit();
        setResult(RESULT_OK);
        finish();
    }
}
