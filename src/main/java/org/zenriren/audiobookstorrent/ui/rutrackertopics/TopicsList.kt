/*
 * Shows a paged list of topics for the href passed in the fragment arguments, and opens a book
 * page when a topic is picked. Nothing is set up until the local library repository reports
 * through its Rx subject that it is initialized. Then the fragment asks the shared view model to
 * build the topic stream with the stored sort setting, attaches the paging adapter, maps load
 * states to the list, spinner and retry button, and feeds the paged data into the adapter. A
 * second subscription watches the view model's navigation subject and moves to the remote book
 * screen. Both subscriptions are disposed in onDestroyView.
 */
package org.zenriren.audiobookstorrent.ui.rutrackertopics

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.CombinedLoadStates
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadState
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.LocalLibReprository
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.databinding.FragmentTopicsListBinding
import org.zenriren.audiobookstorrent.ui.RutrackerLibViewModel

private const val TAG = "TOPICS_LIST"

@ExperimentalPagingApi
class TopicsList : Fragment() {

    /**
     * Lazy, so requireContext is not called until first use in onCreateView, when the fragment is
     * attached.
     */
    private val localLibReprository: LocalLibReprository by lazy {
        LocalLibReprository(
            LocalBooksDatabase.getDatabase(
                requireContext(),
                lifecycleScope
            )
        )
    }

    /**
     * Scoped to the activity, so the topic stream and navigation subject are shared with the
     * activity's other fragments and outlive this fragment's views.
     */
    private val viewModel: RutrackerLibViewModel by activityViewModels()

    private var _binding: FragmentTopicsListBinding? = null


    /**
     * Throws if read before onCreateView assigns _binding.
     */
    val binding
        get() = _binding!!


    /**
     * Created once per fragment instance, so it is reused by every view the fragment inflates. A
     * click only forwards the topic's href and title to the view model.
     */
    val adapter = RutrackerTopicsAdapter(TopicListener { topic ->
        viewModel.onTopicClicked(topic.href, topic.title)
    })

    private var disposable: Disposable? = null

    private var isInit: Boolean = false


    private var navSubscription: Disposable? = null
    /**
     * Kept in a field so the same lambda can be removed from the adapter later; a new lambda would
     * not match.
     */
    private var loadStateListener: ((CombinedLoadStates) -> Unit)? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
//interaction with dataflows
        _binding = FragmentTopicsListBinding.inflate(inflater)

        // href selects the topics to load; cookie is only passed on when navigating.
        val args = TopicsListArgs.fromBundle(requireArguments())
        // Observed on the main thread because the handler touches views. The setup runs on each
        // true emission while isInit is false.
        disposable = localLibReprository.isInitSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isInitLib ->
            if (isInitLib && !isInit) {

                // The sort setting is stored as a string. The `!!` throws if it is missing, and
                // toInt throws NumberFormatException if it is not numeric.
                viewModel.initTopics(
                    args.href,
                    localLibReprository.settings.get(UserSettings.booksort)!!.toInt()
                )

                binding.retryButton.setOnClickListener { adapter.retry() }
                // Wraps the adapter in a concat adapter whose header and footer show prepend and
                // append state. Their retry buttons call the same adapter.retry as the full-screen
                // button.
                binding.rutrackerTopicsRV.adapter = adapter.withLoadStateHeaderAndFooter(
                    header = TopicsLoadStateAdapter { adapter.retry() },
                    footer = TopicsLoadStateAdapter { adapter.retry() }
                )

                val itemDecoration =
                    DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                binding.rutrackerTopicsRV.addItemDecoration(itemDecoration)

                // Add an ItemAnimator to the RecyclerView
                binding.rutrackerTopicsRV.itemAnimator = DefaultItemAnimator()

                // Disable the changed animation for all items
                val itemAnimator =
                    binding.rutrackerTopicsRV.itemAnimator as SimpleItemAnimator
                // Without this, rebinding an item would play a cross-fade flash.
                itemAnimator.supportsChangeAnimations = false
                // A refresh error shows the retry button instead of the list, while append and
                // prepend errors only raise a toast and keep the list visible. The adapter outlives
                // the view, so the previous view's listener is removed first.
                loadStateListener?.let { adapter.removeLoadStateListener(it) }
                // The list and spinner follow the source refresh state, while the retry button
                // follows the combined refresh. For example, a failed refresh hides the list and
                // spinner and shows retry.
                loadStateListener = { loadState ->
                    // Only show the list if refresh succeeds.
                    binding.rutrackerTopicsRV.isVisible =
                        loadState.source.refresh is LoadState.NotLoading
                    // Show loading spinner during initial load or refresh.
                    binding.progressBar.isVisible = loadState.source.refresh is LoadState.Loading
                    // Show the retry state if initial load or refresh fails.
                    binding.retryButton.isVisible = loadState.refresh is LoadState.Error

                    // Show a toast if appending or prepending fails.
                    val errorState = loadState.source.append as? LoadState.Error
                        ?: loadState.source.prepend as? LoadState.Error
                        ?: loadState.append as? LoadState.Error
                        ?: loadState.prepend as? LoadState.Error
                    errorState?.let {
                        // The message is a fixed prefix followed by the error's string form. The
                        // listener fires on every load-state update, so an error that persists
                        // while other states change can raise another toast.
                        Toast.makeText(
                            context,
                            "\uD83D\uDE28 \u041e\u0448\u0431\u0438\u043a\u0430: ${it.error}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // Non-null here because it was assigned just above.
                adapter.addLoadStateListener(loadStateListener!!)

                // Runs in the fragment's lifecycle scope, not the view's. collectLatest cancels a
                // pending submitData when newer PagingData arrives. If topics is null, nothing is
                // collected.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        viewModel.topics
                            ?.collectLatest { adapter.submitData(it) }
                    }
                }
            }
        }
//navigating to Book page
        navSubscription = viewModel.navigateSubjectTopic
            .subscribe {
                Log.d(
                    TAG,
                    "current desitnation ${findNavController().currentDestination} id = ${findNavController().currentDestination?.id}"
                )
                // Navigates only while this list is the current destination. Calling the action
                // from another destination would make navigate throw.
                if (findNavController().currentDestination?.id == R.id.topicsList) {
                    // A first value of 0 marks "no pending navigation", which is the value reset
                    // below.
                    if (it.first != 0) {
                        Log.d(
                            TAG,
                            "Navigate to subj = ${it}"
                        )
                        // Disposing before the reset means this subscriber does not handle the
                        // reset pair. It also stops navigation handling until onCreateView
                        // subscribes again.
                        navSubscription?.dispose()
                        // Leaves 0 as the subject's latest value, so a later subscriber that
                        // receives it does nothing.
                        viewModel.navigateSubjectTopic.onNext(Pair(0, ""))

                        findNavController().navigate(
                            TopicsListDirections.actionTopicsListToRemoteBookFragment(
                                it.first,
                                args.cookie,
                                it.second
                            )
                        )
                    }
                }
            }
        return binding.root
    }


    /**
     * Both subscriptions live only while the view that onCreateView made them for exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        navSubscription?.dispose()
        // Stops further init emissions from running the setup against a destroyed view.
        disposable?.dispose()
    }

}
