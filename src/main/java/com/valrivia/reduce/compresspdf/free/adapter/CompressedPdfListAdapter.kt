/*
 * Binds a list of compressed PDF files to cards that show name, modification date and size, and
 * tints the cards whose file is in selectedIds. Taps are passed by position to
 * CompressedPdfActivity, so the hosting activity must be that class, or the cast in the click
 * listener fails.
 */
package com.valrivia.reduce.compresspdf.free.adapter

import android.app.Activity
import android.graphics.Color
import android.os.StrictMode
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valrivia.reduce.compresspdf.free.R
import com.valrivia.reduce.compresspdf.free.activity.CompressedPdfActivity
import com.valrivia.reduce.compresspdf.free.util.Utility
import java.io.File

class CompressedPdfListAdapter(private val activity: Activity, private val fileList: ArrayList<File>?) :
    RecyclerView.Adapter<CompressedPdfListAdapter.Viewholder>() {
    /**
     * Files are matched with File equality, which compares paths, so bind looks them up by
     * absoluteFile.
     */
    private val selectedIds: MutableList<File> = ArrayList()

    init {
        // Replaces the process-wide VM policy with one that has no checks enabled, each time an
        // adapter is constructed.
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .build()
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val inflater = activity.layoutInflater
        val holder: View = inflater.inflate(R.layout.compress_pdf_list_item, null)
        return Viewholder(holder)
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        // fileList must be non-null here and in getItemCount, because a null list throws on first
        // use.
        val file = fileList!![position]
        if (selectedIds.contains(file.absoluteFile)) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#44EC1F1F"))
        } else {
            holder.cardView.setCardBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    android.R.color.white
                )
            )
        }

        holder.filename.text = file.name
        holder.filedate.text = Utility.formatDate(file.lastModified())
        holder.filesize.text = Formatter.formatShortFileSize(activity, file.length())
        // Passes the position bound here, not the File, so the activity resolves it against its
        // own list.
        holder.itemView.setOnClickListener { (activity as CompressedPdfActivity).onitemclick(position) }
    }

    override fun getItemCount(): Int {
        return fileList!!.size
    }

    class Viewholder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView
        val filename: TextView
        val filedate: TextView
        val filesize: TextView
        internal val cardView: CardView

        init {
            icon = view.findViewById(R.id.icon)
            filename = view.findViewById(R.id.filename)
            filedate = view.findViewById(R.id.filedate)
            filesize = view.findViewById(R.id.filesize)
            cardView = view.findViewById(R.id.cardView)
        }
    }
}
