package com.soltevel.heartbeat;

import android.app.Activity;

/**
 * The settings tab. Nothing reads from it yet.
 */
public class Setting_Screen extends Activity {
}
