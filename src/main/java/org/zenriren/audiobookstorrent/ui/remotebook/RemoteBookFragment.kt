/*
 * Shows the details of one remote book. It passes this screen's navigation arguments to a view
 * model shared across the activity, then waits for that view model's init subject to emit true.
 * When it does, the cover image, the info list, the description and an optional list of connected
 * books are filled in. Clicks on connected books go to the view model, and a navigate subject then
 * pushes this same fragment again for the chosen topic. The Rx subscriptions are kept in fields so
 * they can be disposed before navigating and when the fragment is destroyed.
 */
package org.zenriren.audiobookstorrent.ui.remotebook

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.databinding.RemoteBookFragmentBinding
import org.zenriren.audiobookstorrent.ui.rutrackertopics.TopicListener

private const val TAG = "REMOTE_BOOK"

class RemoteBookFragment : Fragment() {
    private var _binding: RemoteBookFragmentBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding, so it must only be used once the view
     * has been inflated.
     */
    private val binding get() = _binding!!
    private var subscription: Disposable? = null
    var navSubscription: Disposable? = null
    var connectedSubscription: Disposable? = null
    /**
     * Scoped to the activity, so every RemoteBookFragment pushed through self-navigation shares
     * this one instance and its subjects.
     */
    private val viewModel: RemoteBookViewModel by activityViewModels()
    private val adapter = BookInfoListAdapter()
    val connectedAdapter = ConnectedBooksListAdapter(
        TopicListener {
            Log.d(TAG, "connected book is clicked ${it.href}")
            viewModel.onTopicClicked(it.href, it.title)
        })

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RemoteBookFragmentBinding.inflate(inflater)
        val args: RemoteBookFragmentArgs = RemoteBookFragmentArgs.fromBundle(requireArguments())
        // Runs on every view creation, so the shared view model is pointed at this fragment's own
        // book before its init subject is observed.
        viewModel.setBook(args.href, args.cookie)
        binding.bookInfo.itemAnimator = DefaultItemAnimator()
        binding.bookInfo.adapter = adapter
        binding.connectedBooks.adapter = connectedAdapter
        binding.connectedBooks.itemAnimator = DefaultItemAnimator()
        // Emissions of false are ignored. The first true fills the UI and then disposes this
        // subscription at the end of the block, so later emissions do nothing.
        subscription = viewModel.isInitSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isInitialized ->
                if (isInitialized) {
                    Log.d(TAG, "view model is init")
                    Glide
                        .with(binding.bookImage.context)
                        .load(viewModel.image)
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.loading_animation)
                                .error(R.drawable.ic_broken_image)
                        )
                        .into(binding.bookImage)
                    Log.d(TAG, "Book info = ${viewModel.bookInfo}")
                    adapter.submitList(viewModel.bookInfo)
                    Log.d(TAG, "Description = ${viewModel.description}")
                    binding.description.text = viewModel.description
                    // connectedBooks may be null. In that case, or whenever it emits an empty
                    // list, both the heading and the list are hidden.
                    if (viewModel.connectedBooks != null) {
                        connectedSubscription = viewModel.connectedBooks!!
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                Log.d(TAG, "connected books = $it")
                                if (it.isEmpty()) {
                                    binding.connectedBooksTxt.visibility = View.GONE
                                    binding.connectedBooks.visibility = View.GONE
                                } else {
                                    binding.connectedBooksTxt.visibility = View.VISIBLE
                                    binding.connectedBooks.visibility = View.VISIBLE
                                    connectedAdapter.submitList(it)
                                }
                            }
                    } else {
                        binding.connectedBooksTxt.visibility = View.GONE
                        binding.connectedBooks.visibility = View.GONE
                    }
                    navSubscription = viewModel.navigateSubject
                        .subscribe {
                            // Acts only while this fragment is still the current destination and
                            // the pair's first value is non-zero, so the (0, "") pair works as an
                            // "already handled" marker.
                            if (findNavController().currentDestination?.id == R.id.remoteBookFragment
                                && it.first != 0
                            )  {
                                Log.d(TAG, "Navigate to topic = $it")
                                navSubscription?.dispose()
                                connectedSubscription?.dispose()
                                // Replaces the handled topic with the marker pair, which the check
                                // above skips, before leaving this screen.
                                viewModel.navigateSubject.onNext(0 to "")
                                // Pushes another copy of this destination, built from the clicked
                                // pair and the same cookie that this screen received.
                                findNavController()
                                    .navigate(
                                        RemoteBookFragmentDirections.actionRemoteBookFragmentSelf(
                                            it.first, args.cookie, it.second
                                        )
                                    )
                            }
                        }
                    subscription?.dispose()
                }
            }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here also covers the case where the view model never emitted true and the init
        // subscription was never disposed by its own handler.
        subscription?.dispose()
        navSubscription?.dispose()
        connectedSubscription?.dispose()
    }
}
