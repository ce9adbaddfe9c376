/*
 * Footer row that shows the paging load state. create inflates the layout and wraps it in a
 * holder. The constructor wires the retry button to the given callback once. bind then switches
 * the progress bar, the error text and the retry button to match each state.
 */
package org.zenriren.audiobookstorrent.ui.rutrackertopics

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.databinding.TopicsLoadStateFooterViewItemBinding

class TopicsLoadStateViewHolder(
    private val binding: TopicsLoadStateFooterViewItemBinding,
    retry: () -> Unit
) : RecyclerView.ViewHolder(binding.root) {
    init {
        // The listener is set once here rather than in bind, so rebinding never adds another one.
        binding.retryButton.setOnClickListener {
            retry.invoke()
        }
    }

    fun bind(loadState: LoadState) {
        if (loadState is LoadState.Error) {
            binding.errorMsg.text = loadState.error.localizedMessage
        }
        // Loading shows only the progress bar. Error and NotLoading both show the retry button and
        // the message, which keeps the text last set by an Error.
        binding.progressBar.isVisible = loadState is LoadState.Loading
        binding.retryButton.isVisible = loadState !is LoadState.Loading
        binding.errorMsg.isVisible = loadState !is LoadState.Loading
    }

    companion object {
        fun create(parent: ViewGroup, retry: () -> Unit): TopicsLoadStateViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.topics_load_state_footer_view_item, parent, false)
            val binding = TopicsLoadStateFooterViewItemBinding.bind(view)
            return TopicsLoadStateViewHolder(binding, retry)
        }
    }
}
