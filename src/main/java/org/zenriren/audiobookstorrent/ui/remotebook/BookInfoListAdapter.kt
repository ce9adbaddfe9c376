/*
 * Shows a list of BookInfo name and value pairs in a RecyclerView. Each row is inflated from the
 * item binding in onCreateViewHolder and filled in by the holder's bind. When a new list is
 * submitted, ListAdapter uses DiffCallback to find which rows changed.
 */
package org.zenriren.audiobookstorrent.ui.remotebook

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.zenriren.audiobookstorrent.databinding.BookinfoItemBinding

private const val TAG = "REMOTEBOOK_BOOKINF_A"

class BookInfoListAdapter:ListAdapter<BookInfo, BookInfoListAdapter.BookInfoListViewHolder>(DiffCallback) {
    class BookInfoListViewHolder(private val binding: BookinfoItemBinding):
            RecyclerView.ViewHolder(binding.root){
        fun bind(bookInfo: BookInfo){
            binding.fldname.text = bookInfo.name
            binding.fldvalue.text = bookInfo.value

        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookInfoListViewHolder {
        // attachToParent is false because the RecyclerView adds the row view itself.
        return BookInfoListViewHolder(
                BookinfoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    }

    override fun onBindViewHolder(holder: BookInfoListViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    companion object DiffCallback : DiffUtil.ItemCallback<BookInfo>(){

        override fun areItemsTheSame(oldItem: BookInfo, newItem: BookInfo): Boolean {
            // An item counts as the same only when it equals the old one as a whole, so
            // areContentsTheSame is only asked about pairs that already passed this check.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: BookInfo, newItem: BookInfo): Boolean {
            // Only value is compared, so a difference in name alone does not count as changed
            // content.
            return oldItem.value == newItem.value
        }
    }
}
