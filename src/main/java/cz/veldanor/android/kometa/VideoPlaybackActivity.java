/*
 * Declares an activity that adds nothing to the platform Activity.
 */
package cz.veldanor.android.kometa;

import android.app.Activity;

public class VideoPlaybackActivity extends Activity {
}
