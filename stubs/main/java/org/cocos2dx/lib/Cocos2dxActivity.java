// Stand-in for the cocos2d-x engine's activity, which can't run here: a plain Activity whose
// static getContext() returns the running instance, as the engine's does.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the engine's onCreate, this builds no GL view.
        sContext = this;
    }
}
