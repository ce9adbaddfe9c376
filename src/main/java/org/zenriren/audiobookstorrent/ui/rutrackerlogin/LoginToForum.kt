/*
 * Shows the forum login page in a WebView and decides from the URLs it navigates to when the user
 * has logged in. The first request carries an Auth-Proxy header. The WebViewClient lets the login
 * and profile pages load inside the WebView and cancels every other URL. Reaching /forum/index.php
 * counts as a successful login: the forum's cookie string is saved as a user setting on the IO
 * dispatcher, and the app navigates back to the first screen. After each page finishes loading, an
 * injected script strips the forum's menus and footer.
 */
package org.zenriren.audiobookstorrent.ui.rutrackerlogin

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.databinding.FragmentSecondBinding
import org.zenriren.audiobookstorrent.network.RutrackerApiService
import org.zenriren.audiobookstorrent.network.authHeader
import org.zenriren.audiobookstorrent.ui.locallib.LocalLibViewModel

private const val TAG = "LOGIN_TO_FORUM"
class LoginToForum : Fragment() {

    private var _binding: FragmentSecondBinding? = null

    /**
     * Throws if read while _binding is null, which is the case until onCreateView assigns it.
     */
    private val binding get() = _binding!!


    /**
     * Scoped to the activity, so this is the same instance that other fragments of the activity
     * get through activityViewModels.
     */
    internal val localLibViewModel: LocalLibViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentSecondBinding.inflate(inflater)
        binding.trackerLogin.webViewClient = LoginwebViewClient()
        // JavaScript must be enabled for the javascript: URL injected in onPageFinished to run.
        binding.trackerLogin.settings.javaScriptEnabled = true
        // The Auth-Proxy header is attached only to this first request and is not added to later
        // navigations.
        binding.trackerLogin.loadUrl("${RutrackerApiService.forumUrl}/forum/login.php", mapOf("Auth-Proxy" to authHeader()))
        return binding.root



    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    inner class LoginwebViewClient: WebViewClient(){
        @Deprecated("old overwrite")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Log.d("Login", "Should overwrite url  = ${Uri.parse(url)}")
            // Returning false lets the WebView load the URL itself. Falling through to return true
            // cancels the load, so /forum/index.php and any other path never show in the WebView.
            if (Uri.parse(url).path == "/forum/login.php") {

                Log.d("Login", "We still on login page, reload")
                return false

            } else if (Uri.parse(url).path == "/forum/profile.php") {
                Log.d("Login", "It is registration, loading")
                return false
            } else if (Uri.parse(url).path == "/forum/index.php") {


                Log.d("Login", "${RutrackerApiService.forumUrl}/forum/login.php = ${CookieManager.getInstance().getCookie("${RutrackerApiService.forumUrl}/forum/login.php")}")


                Toast.makeText(context,"Вы успешно вошли на форум", Toast.LENGTH_LONG).show()
                // The cookie is read when the coroutine runs. The repository must be non-null at
                // that point, or the coroutine throws.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        Log.d(TAG, "update cookies")
                        localLibViewModel.repository!!.updateSetting(
                            UserSettings.cookies,
                            CookieManager.getInstance().getCookie("${RutrackerApiService.forumUrl}/forum/login.php")
                        )
                    }
                }

                // Navigation happens at once, without waiting for the cookie save to finish.
                findNavController().navigate(R.id.action_SecondFragment_to_FirstFragment)
            }

            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Cookie acceptance is switched on here, after a page has finished loading, not before
            // the first request.
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
            Log.d("Login", "Page loaded")


            //Deleting menu outlooks
            view.loadUrl(
                "javascript:(function f() { \n" +
                        "            document.getElementById('main-nav').remove();\n" +
                        "            document.getElementsByClassName('topmenu')[0].remove();\n" +
                        "            document.getElementsByClassName('nav')[0].remove();\n" +
                        "            document.getElementsByClassName('pagetitle')[0].remove();\n" +
                        "            document.getElementById('page_footer').remove();\n" +
                        "} )()"
            )

        }

    }
}
