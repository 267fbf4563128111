package com.youban.xblmagic.shadows;


import android.os.Build;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1.x PlatformDependent does Class.forName("android.os.Build$VERSION", true, systemClassLoader).
 * The system class loader holds the plain android-all jar (usePreinstrumentedJars=false), whose
 * Build static initializer dies with UnsatisfiedLinkError (an Error RxJava doesn't catch).
 * Answer from inside the sandbox instead. Needs instrumentedPackages=rx.internal.util.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatformDependent {
    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
