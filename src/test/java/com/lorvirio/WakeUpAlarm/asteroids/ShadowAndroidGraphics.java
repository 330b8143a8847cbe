package com.lorvirio.WakeUpAlarm.asteroids;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** libGDX's AndroidGraphics.checkGL20() asks EGL, which is native and absent under Robolectric: say yes. */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
