// Stand-in for the crash-reporting SDK (Crashlytics kit), which no registry serves here.
// It reports nothing; it only lets AttoApp register a kit with Fabric.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit
