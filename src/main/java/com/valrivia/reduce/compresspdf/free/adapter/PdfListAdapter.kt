/*
 * Lists PDF files with name, date, full path and size, and narrows them by a name search through
 * its Filter. fileList keeps the full set, while fileListFiltered is what binding and getItemCount
 * read. The filter rebuilds the narrowed list, and publishResults swaps it in and redraws. Taps
 * hand the File itself to PdfSearchActivity, so a tap still opens the right file after the list is
 * narrowed.
 */
package com.valrivia.reduce.compresspdf.free.adapter

import android.app.Activity
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrivia.reduce.compresspdf.free.R
import com.valrivia.reduce.compresspdf.free.activity.PdfSearchActivity
import com.valrivia.reduce.compresspdf.free.util.Utility
import java.io.File
import java.util.Locale

class PdfListAdapter(private val activity: Activity, private val fileList: ArrayList<File>) :
    RecyclerView.Adapter<PdfListAdapter.Viewholder>(), Filterable {
    /**
     * Starts as the same list object as fileList, so the unfiltered view shows every file.
     */
    private var fileListFiltered: List<File> = fileList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val inflater = activity.layoutInflater
        val holder: View = inflater.inflate(R.layout.pdf_list_item, null)
        return Viewholder(holder)
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val file = fileListFiltered[position]
        holder.filename.text = file.name
        holder.filedate.text = Utility.formatDate(file.lastModified())
        holder.filepath.text = file.absolutePath
        holder.filesize.text = Formatter.formatShortFileSize(activity, file.length())
        holder.itemView.setOnClickListener { (activity as PdfSearchActivity).onitemclick(file) }
    }

    override fun getItemCount(): Int {
        // Counts the filtered list, which is the list that onBindViewHolder indexes.
        return fileListFiltered.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // Android runs performFiltering on a worker thread, so the list on screen is
                // replaced only in publishResults, on the main thread.
                val filtered = if (charString.isEmpty()) {
                    // An empty query restores the full list itself rather than a copy.
                    fileList
                } else {
                    val filteredList = ArrayList<File>()
                    for (row in fileList) {
                        // Case-insensitive substring match on the file name only, in the default
                        // locale; for example "Rep" matches "annual_report.pdf", but the folder in
                        // the path is never searched.
                        if (row.name.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Both branches of performFiltering yield an ArrayList, so this cast holds;
                // notifyDataSetChanged redraws every row because the whole list may have changed.
                fileListFiltered = filterResults.values as ArrayList<File>
                notifyDataSetChanged()
            }
        }
    }

    inner class Viewholder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView
        internal val filename: TextView
        internal val filedate: TextView
        internal val filepath: TextView
        internal val filesize: TextView

        init {
            icon = view.findViewById(R.id.icon)
            filename = view.findViewById(R.id.filename)
            filedate = view.findViewById(R.id.filedate)
            filepath = view.findViewById(R.id.filepath)
            filesize = view.findViewById(R.id.filesize)
        }
    }
}
