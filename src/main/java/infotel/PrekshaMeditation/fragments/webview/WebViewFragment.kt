/*
 * Shows a web page in a WebView, with the URL and title taken from the navigation arguments.
 * onViewCreated shows the progress indicator and either loads the page or restores earlier state.
 * initUI sets the title, the WebView settings and both clients. The inner client hides the
 * progress indicator once a page finishes or a load error arrives.
 */
package infotel.PrekshaMeditation.fragments.webview

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_webview.*

class WebViewFragment : BaseFragment() {

	/*Variables*/
	private val url: String by lazy {
		// Lazy, so the arguments are parsed on first use, and a missing arguments bundle or a
		// missing url or title key throws at that point.
		WebViewFragmentArgs.fromBundle(arguments!!).url
	}
	private val title: String by lazy {
		WebViewFragmentArgs.fromBundle(arguments!!).title
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_webview, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		showProgress()
		// Loads the URL on first creation. On recreation it restores the saved WebView state, and
		// loads the URL when the bundle holds none.
		if (savedInstanceState == null) {
			webView.loadUrl(url)
		} else {
			webView.restoreState(savedInstanceState) ?: webView.loadUrl(url)
		}
	}

	override fun initUI() {
		super.initUI()

		// A failure while setting the title is printed and swallowed so the WebView setup below
		// still runs.
		try {
			mainActivity?.setTitle(title)
		} catch (e: Exception) {
			e.printStackTrace()
		}

		webView.webViewClient = AppWebViewClient()
		webView.webChromeClient = WebChromeClient()
		val webSettings: WebSettings = webView.settings
		webSettings.javaScriptEnabled = true
		webSettings.loadsImagesAutomatically = true
		webSettings.javaScriptCanOpenWindowsAutomatically = true
		webSettings.useWideViewPort = false
		webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
		webSettings.allowFileAccess = true
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webSettings.mediaPlaybackRequiresUserGesture = false
		}
		webSettings.domStorageEnabled = true
		webSettings.cacheMode = WebSettings.LOAD_DEFAULT
		webSettings.databaseEnabled = true

		// API 19 and up draw with a hardware layer, API 11 through 18 use a software layer, and
		// older versions keep the default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
		else if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

		webView.setNetworkAvailable(true)
	}

	/*Internal classes*/

	inner class AppWebViewClient : WebViewClient() {
		override fun onPageFinished(view: WebView?, url: String?) {
			super.onPageFinished(view, url)
			// Hides the indicator that onViewCreated showed.
			showProgress(false)
		}

		/**
		 * This overload taking a WebResourceRequest is called only on API 23 and up, and TargetApi
		 * keeps lint from flagging it on older builds.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		override fun onReceivedError(
			view: WebView?,
			request: WebResourceRequest?,
			error: WebResourceError?
		) {
			super.onReceivedError(view, request, error)
			showProgress(false)
		}
	}
}
