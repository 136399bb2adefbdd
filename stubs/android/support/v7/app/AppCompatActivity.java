package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat-v7's AppCompatActivity, which no registry here serves: the support-v4
 * FragmentActivity and nothing more.
 */
public class AppCompatActivity extends FragmentActivity {
}
