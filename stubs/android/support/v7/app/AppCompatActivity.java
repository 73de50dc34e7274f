/*
 * Stand-in for the support library's AppCompatActivity, which no registry serves: the screens
 * here use only what support-v4's FragmentActivity already gives.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Empty, unlike the support class: no AppCompat methods.
 */
public class AppCompatActivity extends FragmentActivity {
}
