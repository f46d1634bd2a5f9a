/*
 * Pairs a UI state code with an optional message, so observers can switch on responseCode to show
 * or hide progress or report an outcome.
 */
package infotel.PrekshaMeditation.api.response.common

/** Response wrapper used to show/hide progress and error/success messages */
data class APIProgress(val responseCode: Int, val message: String? = null){
    companion object{
        const val hideProgress = 2222
        const val progress = 1111
        const val success = 200
        const val error = 400

        /**
         * Omitting the argument gives "Please Wait", but passing null explicitly leaves the
         * message null.
         */
        fun getProgressResponse(message: String? = "Please Wait") = APIProgress(progress, message)
        fun getHideProgressResponse() = APIProgress(hideProgress)
        fun getErrorResponse(message: String? = null) = APIProgress(error, message)
        fun getSuccessResponse(message: String? = null) = APIProgress(success, message)
    }
}
