/*
 * Shows the sub-forums of one section in a RecyclerView and opens the topic list for whichever
 * sub-forum the user taps. A tap goes from the adapter's SubSectionListener to
 * viewModel.onSubSectionClicked, which feeds navigateSubjectSubSection with an (href, title) pair.
 * The navigation subscription turns a non-zero href into a move to the topic list, passing on the
 * cookie from this fragment's arguments. A second subscription streams the section's sub-forums
 * from the repository into the adapter. Both subscriptions are made per view in onCreateView.
 */
package org.zenriren.audiobookstorrent.ui.subforums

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
import org.zenriren.audiobookstorrent.databinding.FragmentSubForumsBinding
import org.zenriren.audiobookstorrent.ui.RutrackerLibViewModel

private const val TAG = "SUB_FORUMS"

class SubForums : Fragment() {

    private val viewModel: RutrackerLibViewModel by activityViewModels()
    private var navSubscription: Disposable? = null
    private var subForumsSubscription: Disposable? = null
    private var _binding: FragmentSubForumsBinding? = null
    /**
     * Throws if read while _binding is null, so it is only valid between onCreateView and the
     * view's teardown.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: SubForumsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSubForumsBinding.inflate(inflater)
        // sect selects which section's sub-forums are queried, and cookie is forwarded unchanged
        // to the topic list.
        val args = SubForumsArgs.fromBundle(requireArguments())
        adapter = SubForumsAdapter(
            SubSectionListener { subForum ->
                viewModel.onSubSectionClicked(subForum.href, subForum.title)
            }, viewModel
        )
        binding.rutrackerLibRV.adapter = adapter
        val divider = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        binding.rutrackerLibRV.addItemDecoration(divider)
        binding.rutrackerLibRV.itemAnimator = DefaultItemAnimator()

        navSubscription = viewModel.navigateSubjectSubSection.subscribe {
            val currentDestination = findNavController().currentDestination
            // Acting only while subForums is the current destination keeps other screens sharing
            // this activity view model from firing an action that belongs to this destination.
            if (currentDestination != null && currentDestination.id == R.id.subForums) {
                // An href of 0 marks "no pending navigation", which is the value written back
                // below.
                if (it.first != 0) {
                    // Disposing first means this view navigates at most once and does not react to
                    // the reset pair it emits next.
                    navSubscription?.dispose()
                    // Reset the subject so the same event does not trigger navigation again
                    viewModel.navigateSubjectSubSection.onNext(Pair(0, ""))
                    Log.d(TAG, "Navigate to subj = $it")
                    findNavController().navigate(
                        SubForumsDirections.actionSubForumsToTopicsList(
                            it.first,
                            args.cookie, it.second
                        )
                    )
                }
            }
        }

        // If the repository is null, no subscription is made and the list stays empty.
        subForumsSubscription = viewModel.rutrackerReprository?.getSubForumsLive(args.sect)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { dbSubForums ->
                Log.d(TAG, "Submitting list $dbSubForums")
                // ListAdapter diffs the new list against the shown one with DiffCallback, so only
                // changed rows rebind.
                adapter.submitList(dbSubForums)
            }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both subscriptions belong to the view that onCreateView made them for.
        navSubscription?.dispose()
        subForumsSubscription?.dispose()
    }

}
