/*
 * Runs a book search screen: a button press reads the query, asks the repository for matching
 * topic hrefs off the main thread and pushes them into searchHrefs. A main-thread subscription on
 * that subject replaces any earlier books subscription with one on the repository's books for
 * those hrefs, then updates the status text and the list adapter. Row clicks go through
 * navigateSubject, whose subscriber navigates to the remote book screen with the href, cookie and
 * title. All three subscriptions are made in onCreateView and disposed in onDestroyView.
 */
package org.zenriren.audiobookstorrent.ui.search

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.zenriren.audiobookstorrent.common.DisplayTopic
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.data.RutrackerReprository
import org.zenriren.audiobookstorrent.databinding.FragmentSearchBinding
import org.zenriren.audiobookstorrent.network.RutrackerApiService
import org.zenriren.audiobookstorrent.ui.remotebook.ConnectedBooksListAdapter
import org.zenriren.audiobookstorrent.ui.rutrackertopics.TopicListener

/**
 * Log tag for the search screen.
 */
private const val TAG = "SEARCH_FRAGMENT"

class SearchFragment : Fragment() {

    private var _binding: FragmentSearchBinding? = null
    lateinit var rutrackerReprository: RutrackerReprository

    /**
     * Holds the latest href list from a search; being a fragment field, it outlives the view.
     */
    val searchHrefs = BehaviorSubject.create<List<Int>>()

    /**
     * A row click does not navigate directly; it emits (href, title) to navigateSubject, and the
     * subscriber set up in onCreateView does the navigation.
     */
    val adapter = ConnectedBooksListAdapter(TopicListener {
        navigateSubject.onNext(Pair(it.href, it.title))
    })

    private var hrefsSubscription: Disposable? = null
    private var booksSubscription: Disposable? = null

    val navigateSubject = BehaviorSubject.create<Pair<Int, String>>()
    private var navSubscription: Disposable? = null


    /**
     * Usable only after onCreateView has set _binding; reading it earlier throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val args: SearchFragmentArgs = SearchFragmentArgs.fromBundle(requireArguments())

        // The repository is rebuilt on every onCreateView, using the cookie from the navigation
        // arguments for the API service.
        val db = LocalBooksDatabase.getDatabase(requireContext(), lifecycleScope)
        val retrofit = RutrackerApiService.create(cookies = args.cookie)
        rutrackerReprository = RutrackerReprository(db, retrofit)

        _binding = FragmentSearchBinding.inflate(inflater)

        binding.statusInfo.text =
            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043a\u043d\u0438\u0433\u0438 \u0432 \u0441\u0442\u0440\u043e\u043a\u0443 \u043f\u043e\u0438\u0441\u043a\u0430 \u0438 \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043d\u0430 \u043a\u043d\u043e\u043f\u043a\u0443-\u043b\u0443\u043f\u0443"
        binding.searchRV.adapter = adapter

        val dividerItemDecoration = DividerItemDecoration(
            context,
            LinearLayoutManager.VERTICAL
        )

        binding.searchRV.addItemDecoration(dividerItemDecoration)
        binding.searchRV.itemAnimator = DefaultItemAnimator()

        // A pair whose first value is 0 means no pending navigation. Before any click the subject
        // has no value, so nothing is replayed. After a navigation it holds (0, ""), so a rebuilt
        // view's subscriber gets that pair and skips it.
        navSubscription = navigateSubject.subscribe {
            if (it.first != 0) {
                Log.d(TAG, "Navigate to topic = $it")
                findNavController().navigate(
                    SearchFragmentDirections.actionSearchFragmentToRemoteBookFragment(
                        it.first, args.cookie, it.second
                    )
                )
                navSubscription?.dispose()
                // Reset so the last chosen topic is not replayed to new subscribers
                navigateSubject.onNext(Pair(0,""))
            }
        }

        // onNext is called from the IO dispatcher in the click handler; observeOn moves the
        // handling to the main thread so the views can be touched.
        hrefsSubscription = searchHrefs.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // For each new href list the earlier search's subscription held in
            // booksSubscription is disposed first, so its query no longer reaches the list.
            booksSubscription?.dispose()
            booksSubscription = rutrackerReprository.getBooksByHrefs(it, true).observeOn(AndroidSchedulers.mainThread()).subscribe { books ->
                Log.d(TAG,"search books subscription")
                // Each emission of the books stream sets the status. An empty list shows the
                // status text, and any non-empty list hides it.
                if (books.size == 0) {
                    binding.statusInfo.visibility = View.VISIBLE
                    binding.statusInfo.text = "\u041a \u0441\u043e\u0436\u0430\u043b\u0435\u043d\u0438\u044e, \u0442\u0430\u043a\u043e\u0439 \u0430\u0443\u0434\u0438\u043e\u043a\u043d\u0438\u0433\u0438 \u043d\u0435 \u043d\u0430\u0448\u043b\u043e\u0441\u044c \u043d\u0430 \u0444\u043e\u0440\u0443\u043c\u0435 :("
                } else {
                    binding.statusInfo.visibility = View.GONE
                }
                adapter.submitList(books)
            }
        }



        binding.searchBtn.setOnClickListener {
            binding.statusInfo.visibility = View.VISIBLE
            binding.statusInfo.text = "\u041f\u043e\u0438\u0441\u043a.."
            // Clears the old results at once, so they do not stay visible while the new search
            // runs.
            adapter.submitList(listOf<DisplayTopic>())
            // The search call runs on Dispatchers.IO inside lifecycleScope, so it does not block
            // the main thread. Its result reaches the UI only through searchHrefs.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val searchName = binding.searchText.text.toString()
                    val hrefs = rutrackerReprository.searchBook(search_query = searchName)
                    searchHrefs.onNext(hrefs)
                }
            }
            // context is null when the fragment is not attached; in that case the keyboard is
            // simply not hidden.
            context?.let { ctx ->
                val inputManager =
                    ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(binding.searchBtn.windowToken, 0)
            }
        }


        return binding.root
    }

    /**
     * Subscriptions are disposed with the view; the next onCreateView subscribes again and gets
     * the last search result replayed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hrefsSubscription?.dispose()
        booksSubscription?.dispose()
        navSubscription?.dispose()
    }

}
