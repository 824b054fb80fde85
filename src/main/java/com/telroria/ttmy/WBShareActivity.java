/*
 * An activity with no members, so it keeps Activity's default behaviour.
 */
package com.telroria.ttmy;

import android.app.Activity;

public class WBShareActivity extends Activity {
}
