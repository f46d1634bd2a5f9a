// Stand-in for the Fabric SDK entry point, which no registry serves here.
// with() keeps the kits that the app registers; nothing is sent anywhere.
package io.fabric.sdk.android

import android.content.Context

interface Kit

object Fabric {
    val kits = mutableListOf<Kit>()

    @JvmStatic
    fun with(context: Context, vararg kits: Kit): Fabric {
        this.kits += kits
        return this
    }
}
