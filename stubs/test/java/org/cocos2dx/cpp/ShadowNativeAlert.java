// Stand-in for the game's C++ side of NativeAlert.onAlertResult: a Robolectric shadow that keeps
// what the engine would receive.
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeAlert.class)
public class ShadowNativeAlert {
    /** Each call's userdata and button index, in order. */
    public static final List<List<Object>> received = new ArrayList<>();

    @Implementation
    protected static void onAlertResult(long userdata, int cur) {
        received.add(Arrays.asList(userdata, cur));
    }
}
