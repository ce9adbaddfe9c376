/*
 * Shows DisplayTopic entries as cards. The title is split into a name and a bracketed extra-info
 * tail, and each part is cut to a length limit. The cover is loaded with Glide, and the counts,
 * size and formatted date are filled in. A tap on the card goes to the TopicListener given to the
 * adapter. Rows are matched across lists by href and rebound only when a shown field differs.
 */
package org.zenriren.audiobookstorrent.ui.remotebook

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.DisplayTopic
import org.zenriren.audiobookstorrent.databinding.TopicsItemRutrackerBinding
import org.zenriren.audiobookstorrent.ui.rutrackertopics.TopicListener
import org.zenriren.audiobookstorrent.utils.getDate

private const val TAG = "CONNECTED_BOOKS_LA"

class ConnectedBooksListAdapter(val clickListener: TopicListener)
    : ListAdapter<DisplayTopic, ConnectedBooksListAdapter.ConnectedBooksViewHolder>(DiffCallback) {
    class ConnectedBooksViewHolder(private val binding: TopicsItemRutrackerBinding):
            RecyclerView.ViewHolder(binding.root){
        fun bind(topicData: DisplayTopic, clickListener: TopicListener){
            // The part of the title before the last "[" is the name, the bracketed tail is extra info
            binding.topicTitle.text =
                    topicData.title.substringBeforeLast("[").trim().let{
                        // Titles longer than 100 characters keep their first 100 characters plus
                        // "..". For example, a 130-character name becomes 102 characters. With no
                        // "[" in the title, the whole trimmed title is used.
                        if (it.length > 100) it.substring(0, 100) + ".."
                        else it
                    }
            // With no "[" in the title, the extra info is empty.
            binding.extraInfo.text =
                    topicData.title.substringAfterLast("[", "").replace("]","").trim().let{
                        // Every "]" is removed, so "Book [MP3, 128 kbps]" gives "MP3, 128 kbps".
                        // Anything past 60 characters is cut to 60 plus "..".
                        if (it.length > 60) it.substring(0, 60) + ".."
                        else it
                    }
            binding.topicImage.let {
                // Glide ties the request to the view's context. Loading into the same ImageView
                // drops its earlier request, so a recycled row does not end up with the previous
                // topic's cover.
                Glide.with(it.context)
                        .load(topicData.image)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.loading_animation)
                                        .error(R.drawable.ic_broken_image)
                        )
                        .into(it)
            }
            binding.leachInfo.text =topicData.leechcnt
            binding.seedInfo.text = topicData.seedcnt
            binding.topicSize.text = topicData.size
            // The click handler is set again on each bind and captures the current topicData. This
            // way a recycled card reports the topic it now shows.
            binding.card.setOnClickListener {
                clickListener.onClick(topicData)
            }
            binding.added.text = getDate(topicData.added, "dd.MM.yyyy")
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):ConnectedBooksViewHolder{
        return ConnectedBooksViewHolder(
                TopicsItemRutrackerBinding.inflate(LayoutInflater.from(parent.context),parent, false))
    }

    override fun onBindViewHolder(holder: ConnectedBooksViewHolder, position: Int) {
        // The adapter's one listener is shared by all rows.
        holder.bind(getItem(position), clickListener)
    }

    companion object DiffCallback : DiffUtil.ItemCallback<DisplayTopic>(){

        override fun areItemsTheSame(oldItem: DisplayTopic, newItem: DisplayTopic): Boolean {
            // Matching on href lets a topic whose counts changed stay the same item.
            // areContentsTheSame then decides whether its row is rebound.
            return oldItem.href == newItem.href
        }

        override fun areContentsTheSame(oldItem: DisplayTopic, newItem: DisplayTopic): Boolean {
            // Every shown field is compared, so a change in any of them rebinds the row.
            return oldItem.title == newItem.title && oldItem.leechcnt == newItem.leechcnt &&
                    oldItem.seedcnt == newItem.seedcnt && oldItem.size == newItem.size &&
                    oldItem.image == newItem.image && oldItem.added == newItem.added
        }
    }
}
