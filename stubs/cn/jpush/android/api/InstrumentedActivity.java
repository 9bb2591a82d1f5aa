// Stand-in for the JPush push service SDK (not served here): the activity base class it ships.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
