package org.zenriren.audiobookstorrent.ui.rutrackertopics

import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter

/**
 * Header and footer of the topics list: shows the load state of the paged topics with a retry button.
 */
class TopicsLoadStateAdapter(private val retry: () -> Unit) : LoadStateAdapter<TopicsLoadStateViewHolder>() {
    /**
     * LoadStateAdapter shows this item only while loading or after an error. bind applies the
     * current state to the holder.
     */
    override fun onBindViewHolder(holder: TopicsLoadStateViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }

    /**
     * The state is applied in onBindViewHolder. Every holder shares the same retry callback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): TopicsLoadStateViewHolder {
        return TopicsLoadStateViewHolder.create(parent, retry)
    }
}
