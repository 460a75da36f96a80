package com.tortevik.salescall

import android.app.Application

class CooperSalesApplication : Application() {

    /**
     * Called when the application is starting, before any other application objects have been created.
     */
    override fun onCreate() {
        super.onCreate()

        // Only the first instance is kept, so a second onCreate call never replaces an already
        // stored application.
        if (sInstance == null) {
            sInstance = this
        }
    }

    /**
     * Holds the application instance so it can be reached from places without a context.
     */
    companion object {

        private var sInstance: CooperSalesApplication? = null


        /**
         * Returns the application instance; throws if it has not been created yet.
         */
        val instance: CooperSalesApplication
            get() {
                if (sInstance == null)
                    // The cast runs while sInstance is null, so this line throws a cast exception
                    // before the message string is ever read.
                    throw RuntimeException((sInstance as CooperSalesApplication).getString(R.string.txt_no_instance_found))
                return sInstance as CooperSalesApplication
            }
    }

}
