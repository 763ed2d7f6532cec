/*
 * Every subclass calls AppGlobals.init with itself right after the platform's onCreate, so its own
 * setup can use the globals once it has called super.
 */
package base.ui.core.activity;

import android.app.Activity;
import android.os.Bundle;

import core.sdk.lib.app.AppGlobals;

/** Base of the SDK's activities: makes sure the SDK globals exist before a page uses them. */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobals.init(this);
    }
}
