package com.veldadex.jiangjiumeng.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's screens: a support FragmentActivity, so they have
 * getSupportFragmentManager and are LifecycleOwners for LiveData.
 */
public class BaseActivity extends FragmentActivity {
}
