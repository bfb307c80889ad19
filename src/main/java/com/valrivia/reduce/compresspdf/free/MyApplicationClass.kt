package com.valrivia.reduce.compresspdf.free

import android.app.Application
import android.content.SharedPreferences
import android.os.StrictMode
import android.util.Log
import com.facebook.ads.AudienceNetworkAds

class MyApplicationClass : Application() {
    override fun onCreate() {
        super.onCreate()
        try {
            // An empty VM policy allows file:// URIs to be handed to other apps
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            AudienceNetworkAds.initialize(this)
            preferences = getSharedPreferences(this.getApplicationInfo().name, MODE_PRIVATE)
            prefEditor = preferences?.edit()
            // Each uncaught exception saves its stack trace above the text already stored under
            // "DATA", so the newest crash comes first, then goes on to the handler that was in place
            // before, which ends the process.
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler { t, e ->
                val s = Log.getStackTraceString(e)
                setLog(
                    """
                        $s
                                                
                                                ---------------------------------------------------------------------
                                                
                                                ${data}
                        """.trimIndent()
                )
                previous?.uncaughtException(t, e)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    companion object {
        private var preferences: SharedPreferences? = null
        private var prefEditor: SharedPreferences.Editor? = null
        /**
         * Needs onCreate to have set prefEditor. commit writes synchronously, so the text is
         * stored before the crashing thread ends.
         */
        fun setLog(data: String) {
            prefEditor!!.putString("DATA", data)
            prefEditor!!.commit()
        }

        /**
         * Returns "" when nothing has been stored.
         */
        @JvmStatic
        val data: String?
            get() = preferences!!.getString("DATA", "")
    }
}
