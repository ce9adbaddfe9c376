/*
 * Draws each forum as a card with its title and up to four preview images, and diffs new lists by
 * href and then title. Each holder keeps its own image subscription from getForumImages for the
 * bound href and loads results into the slots with Glide. A tap on a card passes that forum to the
 * SectionListener given by the fragment. The view model goes from the adapter into every holder
 * only to reach its repository.
 */
package org.zenriren.audiobookstorrent.ui.rutrackerforums

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.DBForum
import org.zenriren.audiobookstorrent.databinding.SectionRutrackerBinding
import org.zenriren.audiobookstorrent.ui.RutrackerLibViewModel

private const val TAG = "RUTRACKER_LIB_A"
class RutrackerLibAdapter(val clickListener: SectionListener, val rutrackerLibViewModel: RutrackerLibViewModel): ListAdapter<DBForum, RutrackerLibAdapter.RutrackerLibViewHolder>(
    DiffCallback
) {
    companion object DiffCallback : DiffUtil.ItemCallback<DBForum>() {
        override fun areItemsTheSame(oldItem: DBForum, newItem: DBForum): Boolean {
            // href is an Int, so === compares the values.
            return oldItem.href === newItem.href
        }

        /**
         * Only title is compared, so a change in any other DBForum field does not rebind the row.
         */
        override fun areContentsTheSame(oldItem: DBForum, newItem: DBForum): Boolean {
            return oldItem.title == newItem.title
        }
    }


    class RutrackerLibViewHolder(
        var binding: SectionRutrackerBinding,
        val rutrackerLibViewModel: RutrackerLibViewModel
    ) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Holds the image subscription for the forum currently bound. It is replaced at each bind.
         */
        private var images: Disposable? = null
        fun bind(dbForum: DBForum, clickListener: SectionListener) {
            binding.forumTitle.text = dbForum.title
            // The lambda captures this dbForum, so a rebind points the click at the new forum.
            binding.card.setOnClickListener { clickListener.onClick(dbForum) }


            // Each bind disposes the earlier forum's subscription and clears its images, so a
            // recycled holder shows only this forum's. Nothing loads when the repository is null.
            images?.dispose()
            listOf(binding.forumImg1, binding.forumImg2, binding.forumImg3, binding.forumImg4).forEach { Glide.with(it.context).clear(it); it.setImageDrawable(null) }
            // observeOn moves each emission to the main thread, where Glide's into must run. Each
            // emission loads the slots again from its own path list.
            images = rutrackerLibViewModel.rutrackerReprository?.getForumImages(dbForum.href)?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
                // request only non-empty paths

                Log.d(TAG, "requesting images from database for forum" + dbForum.href)
                // Example: the paths ["a", null, "", "b"] become ["a", "b"], so forumImg1 loads a,
                // forumImg2 loads b, and slots three and four stay cleared.
                val nonNullPaths: List<String> = it.filter { path ->
                    !path.isNullOrEmpty()
                }
                // Fills up to four slots in order. With three usable paths, forumImg1 to forumImg3
                // load and forumImg4 stays empty.
                if (nonNullPaths.size > 0) {
                    // The loading animation shows until the image arrives. The broken-image icon
                    // replaces it if loading fails.
                    Glide.with(binding.forumImg1.context)
                        .load(nonNullPaths[0])
                        .apply(RequestOptions()
                            .placeholder(R.drawable.loading_animation)
                            .error(R.drawable.ic_broken_image))
                        .into(binding.forumImg1)
                }
                if (nonNullPaths.size > 1) {
                    Glide.with(binding.forumImg2.context)
                        .load(nonNullPaths[1])
                        .apply(RequestOptions()
                            .placeholder(R.drawable.loading_animation)
                            .error(R.drawable.ic_broken_image))
                        .into(binding.forumImg2)
                }
                if (nonNullPaths.size > 2) {
                    Glide.with(binding.forumImg3.context)
                        .load(nonNullPaths[2])
                        .apply(RequestOptions()
                            .placeholder(R.drawable.loading_animation)
                            .error(R.drawable.ic_broken_image))
                        .into(binding.forumImg3)
                }
                if (nonNullPaths.size > 3) {
                    Glide.with(binding.forumImg4.context)
                        .load(nonNullPaths[3])
                        .apply(RequestOptions()
                            .placeholder(R.drawable.loading_animation)
                            .error(R.drawable.ic_broken_image))
                        .into(binding.forumImg4)
                }
            }

        }


    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RutrackerLibViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Passing parent with false takes layout params from the RecyclerView without attaching
        // the view, since the RecyclerView attaches it itself.
        val binding = SectionRutrackerBinding.inflate(layoutInflater, parent, false)
        return RutrackerLibViewHolder(binding, rutrackerLibViewModel)
    }

    override fun onBindViewHolder(holder: RutrackerLibViewHolder, position: Int) {
        // getItem reads from the list last given to submitList.
        holder.bind(getItem(position), clickListener)
    }

}
