/*
 * Declares a view model that adds nothing to APIViewModel and passes the application through.
 */
package infotel.PrekshaMeditation.base.sample

import android.app.Application

import infotel.PrekshaMeditation.api.APIViewModel

class SampleFragmentViewModel(application: Application) : APIViewModel(application)
