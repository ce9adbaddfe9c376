/*
 * Shows paged DisplayTopic items as cards in a RecyclerView. The paging adapter supplies the
 * items, onCreateViewHolder inflates one card binding per holder, and onBindViewHolder hands the
 * item and the shared TopicListener to the holder. The holder then fills the texts and the image
 * and sets the tap handler. DiffCallback decides which rows changed when a new list arrives.
 */
package org.zenriren.audiobookstorrent.ui.rutrackertopics

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.DisplayTopic
import org.zenriren.audiobookstorrent.databinding.TopicsItemRutrackerBinding
import org.zenriren.audiobookstorrent.utils.getDate

class RutrackerTopicsAdapter( val clickListener: TopicListener) :
    PagingDataAdapter<DisplayTopic, RutrackerTopicsAdapter.RutrackerTopicsViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RutrackerTopicsViewHolder {
        return RutrackerTopicsViewHolder(
            TopicsItemRutrackerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: RutrackerTopicsViewHolder,
        position: Int
    ) {
        val topic = getItem(position)
        holder.bind(topic!!,clickListener)
    }

    class RutrackerTopicsViewHolder(private var binding: TopicsItemRutrackerBinding) :
        RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(topicData: DisplayTopic,clickListener: TopicListener) {
            // The title is the text before the last "[", so "Book [Reader, 2010]" gives "Book". If
            // there is no "[", the whole string is kept. The result is cut to 100 characters plus
            // "..".
            val title  = topicData.title.substringBeforeLast("[").trim()
            binding.topicTitle.text = if (title.length>100) title.substring(0,100) + ".." else title
            // The extra info is the text after the last "[" with "]" removed, so the example gives
            // "Reader, 2010", capped at 60 characters. If there is no "[", substringAfterLast
            // returns the whole title.
            val extra  = topicData.title.substringAfterLast("[").replace("]","").trim()
            binding.extraInfo.text = if (extra.length>60) extra.substring(0,60) + ".." else extra
            // Glide shows loading_animation while the image loads and ic_broken_image if loading
            // fails.
            Glide.with(binding.topicImage.context)
                .load(topicData.image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.loading_animation)
                        .error(R.drawable.ic_broken_image)
                )
                .into(binding.topicImage)
            binding.leachInfo.text = topicData.leechcnt
            binding.seedInfo.text = topicData.seedcnt
            binding.topicSize.text = topicData.size
            // The handler is replaced on every bind, so a recycled card reports the topic it
            // currently shows.
            binding.card.setOnClickListener {
                clickListener.onClick(topicData)
            }
            binding.added.text = getDate(topicData.added, "dd.MM.yyyy")

        }

    }

    /**
     * A row keeps its identity through href. Only title, leech count and seed count count as
     * content, so a change in size, image or added date alone does not rebind the row.
     */
    companion object DiffCallback : DiffUtil.ItemCallback<DisplayTopic>() {
        override fun areItemsTheSame(oldItem: DisplayTopic, newItem: DisplayTopic): Boolean {
            return oldItem.href == newItem.href
        }

        override fun areContentsTheSame(oldItem: DisplayTopic, newItem: DisplayTopic): Boolean {
            return oldItem.title == newItem.title && oldItem.leechcnt == newItem.leechcnt && oldItem.seedcnt == newItem.seedcnt
        }
    }
}
