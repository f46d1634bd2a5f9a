/*
 * MultiDex is installed in attachBaseContext, before onCreate runs, so classes in secondary dex
 * files can load when Firebase and Fabric Crashlytics start up in onCreate.
 */
package infotel.PrekshaMeditation.base

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.crashlytics.android.Crashlytics
import com.google.firebase.FirebaseApp

import io.fabric.sdk.android.Fabric

class AttoApp : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        Fabric.with(this, Crashlytics())
    }
}
