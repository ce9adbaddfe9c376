/*
 * Shows the forum list for the cookie passed in navigation arguments and moves to the sub-forum
 * screen when a section is chosen. The cookie goes to the activity-scoped view model, so the
 * adapter's holders share the same repository. Clicks go to the view model through
 * SectionListener. Navigation happens only when navigateSubjectSection carries a non-zero id. The
 * repository's forumsLive stream feeds the adapter on the main thread, and both subscriptions end
 * in onDestroyView.
 */
package org.zenriren.audiobookstorrent.ui.rutrackerforums

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.databinding.FragmentRutrackerBooksBinding
import org.zenriren.audiobookstorrent.ui.RutrackerLibViewModel

private const val TAG = "RUTRACKER_BOOKS"
class RutrackerBooks : Fragment() {
    private val viewModel: RutrackerLibViewModel by activityViewModels()
    private var _binding: FragmentRutrackerBooksBinding? = null
    private lateinit var adapter: RutrackerLibAdapter
    private var disposable: Disposable? = null
    private var subscription: Disposable? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRutrackerBooksBinding.inflate(inflater)


        // The same cookie is passed on in the navigation action below, so the sub-forum screen
        // gets it too.
        val cookie = RutrackerBooksArgs.fromBundle(requireArguments()).cookie
        viewModel.setCookie(cookie)

        // An id of 0 means nothing is pending. The destination check stops a navigate call once
        // this fragment is no longer the current destination, where the Navigation component would
        // reject the action.
        subscription = viewModel.navigateSubjectSection.subscribe {pair ->
            if (findNavController().currentDestination?.id == R.id.rutrackerBooks && pair.first != 0) {
                Log.d(TAG, "Navigate to [" + pair.first + "] " + pair.second)
                // to avoid additional navigations
                subscription?.dispose()
                // Pushes the 0 id so that anything seeing this value skips navigation under the
                // check above.
                viewModel.navigateSubjectSection.onNext(Pair(0,""))
                findNavController()
                    .navigate(RutrackerBooksDirections.actionRutrackerBooksToSubForums(pair.first, pair.second, cookie))
            }
        }

        // The click only reports href and title to the view model. This fragment navigates only
        // from the navigateSubjectSection subscription above.
        adapter = RutrackerLibAdapter(SectionListener {
            Log.d(TAG, "Forum clicked [" + it.href + "] " + it.title)
            viewModel.onSectionClicked(it.href, it.title)
        }, viewModel)





        binding.rutrackerLibRV.adapter = adapter
        // The !! throws if the repository is still null when the view is created. submitList is
        // called on the main thread because observeOn switches there first.
        disposable = viewModel.rutrackerReprository!!.forumsLive
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                Log.d(TAG, "Submitting list $it")
                adapter.submitList(it)

            }



        val dividerItemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        binding.rutrackerLibRV.addItemDecoration(dividerItemDecoration)
        binding.rutrackerLibRV.itemAnimator = DefaultItemAnimator()
        return binding.root
    }

    /**
     * Both subscriptions live only as long as the view that onCreateView made them for.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.dispose()
        disposable?.dispose()
    }

}
