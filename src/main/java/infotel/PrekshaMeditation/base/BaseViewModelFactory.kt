/*
 * Builds each screen's view model for ViewModelProvider and passes the Application to every
 * constructor. create walks a fixed list of twelve known classes and returns a new instance for
 * the first match. ViewModelProvider, not this factory, keeps instances alive per owner, and any
 * class missing from the list is rejected.
 */
package infotel.PrekshaMeditation.base

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import infotel.PrekshaMeditation.base.sample.SampleFragmentViewModel
import infotel.PrekshaMeditation.fragments.aboutus.AboutUsViewModel
import infotel.PrekshaMeditation.fragments.audio.BlissfulRecitationAudioViewModel
import infotel.PrekshaMeditation.fragments.camps.PrekshaCampsViewModel
import infotel.PrekshaMeditation.fragments.centers.PrekshaCentersViewModel
import infotel.PrekshaMeditation.fragments.ebook.EBookViewModel
import infotel.PrekshaMeditation.fragments.feedback.FeedbackViewModel
import infotel.PrekshaMeditation.fragments.guru.GuruViewModel
import infotel.PrekshaMeditation.fragments.home.HomeViewModel
import infotel.PrekshaMeditation.fragments.meditation.MeditationViewModel
import infotel.PrekshaMeditation.fragments.register.RegisterViewModel
import infotel.PrekshaMeditation.fragments.timer.MeditationTimerViewModel

class BaseViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A branch matches when the listed class equals modelClass or extends it, so a request for
        // a shared supertype gets whichever listed subtype comes first.
        when {
            modelClass.isAssignableFrom(SampleFragmentViewModel::class.java) -> {
                // The cast to T is unchecked but holds, because the branch only matches when
                // SampleFragmentViewModel is modelClass or a subtype of it; the same reasoning
                // covers every branch.
                return SampleFragmentViewModel(application) as T
            }
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> {
                return HomeViewModel(application) as T
            }
            modelClass.isAssignableFrom(GuruViewModel::class.java) -> {
                return GuruViewModel(application) as T
            }
            modelClass.isAssignableFrom(EBookViewModel::class.java) -> {
                return EBookViewModel(application) as T
            }
            modelClass.isAssignableFrom(BlissfulRecitationAudioViewModel::class.java) -> {
                return BlissfulRecitationAudioViewModel(application) as T
            }
            modelClass.isAssignableFrom(RegisterViewModel::class.java) -> {
                return RegisterViewModel(application) as T
            }
            modelClass.isAssignableFrom(PrekshaCentersViewModel::class.java) -> {
                return PrekshaCentersViewModel(application) as T
            }
            modelClass.isAssignableFrom(MeditationViewModel::class.java) -> {
                return MeditationViewModel(application) as T
            }
            modelClass.isAssignableFrom(MeditationTimerViewModel::class.java) -> {
                return MeditationTimerViewModel(application) as T
            }
            modelClass.isAssignableFrom(PrekshaCampsViewModel::class.java) -> {
                return PrekshaCampsViewModel(application) as T
            }
            modelClass.isAssignableFrom(FeedbackViewModel::class.java) -> {
                return FeedbackViewModel(application) as T
            }
            modelClass.isAssignableFrom(AboutUsViewModel::class.java) -> {
                return AboutUsViewModel(application) as T
            }

            /*.....Add view model  here.....*/
            else -> {
                // Reached for any view model missing from the list, including a newly added one
                // without a branch here; ViewModelProvider passes this exception on to whoever
                // requested the view model.
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
