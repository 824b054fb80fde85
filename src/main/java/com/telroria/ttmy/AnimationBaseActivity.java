package com.telroria.ttmy;

import android.support.v4.app.FragmentActivity;

/** Base of the older full-screen pages (a support FragmentActivity: the gallery pages are fragments). */
public class AnimationBaseActivity extends FragmentActivity {
}
