/*
 * Shows PlayDataBean entries in a RecyclerView, one card each with a counter, the Korean word plus
 * its mark, Chinese text, part of speech and related words rendered from HTML. Every bind shows an
 * overlay layout. For entries flagged isPlay, the overlay hides once the CircularProgressView
 * reports endAnimated. Otherwise it hides when tapped. A tap on the card passes its position to
 * the registered PlayWordInterface, which decides what playing does.
 */
package com.soltenia.topik.view.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.R
import com.soltenia.topik.bean.PlayDataBean
import com.soltenia.topik.widget.CircularProgressView

class PlayWordAdapter(private val playDataBean:ArrayList<PlayDataBean>) : RecyclerView.Adapter<PlayWordAdapter.WordViewHolder>(){

    private  var playWordInterface: PlayWordInterface?=null

    var mPosition=1

    fun setPosition(position:Int){
        this.mPosition=position
    }

    /**
     * Looks up all child views once per inflated item, so binding only assigns values to cached
     * references.
     */
    class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val numberView=itemView.findViewById<TextView>(R.id.itemPlayNumber)
         val itemPlayText=itemView.findViewById<TextView>(R.id.itemPlayText)
         val CyContent=itemView.findViewById<TextView>(R.id.itemPlayCyContent)
         val CxContent=itemView.findViewById<TextView>(R.id.itemPlayCxContent)
         val TzContent=itemView.findViewById<TextView>(R.id.itemPlayTzContent)
         val playTz=itemView.findViewById<TextView>(R.id.itemPlayTz)
         val circularProgressView=itemView.findViewById<CircularProgressView>(R.id.itemPlayLoadingView)
         val linearLayout=itemView.findViewById<LinearLayout>(R.id.itemClickLayout)
         val constraintLayout=itemView.findViewById<ConstraintLayout>(R.id.itemPlayLayout)
    }

    override fun onCreateViewHolder(viewgroup: ViewGroup, viewType: Int): WordViewHolder {
        val view=LayoutInflater.from(viewgroup.context).inflate(R.layout.item_play_word,viewgroup,false)
        return WordViewHolder(view)
    }

    override fun onBindViewHolder(viewholder: WordViewHolder, position: Int) {
       // The counter divides the raw position by size minus 2. For example, with 12 entries row 0
       // reads "0/10" and row 3 reads "3/10".
       viewholder.numberView.text="${position}/"+"${playDataBean.size-2}"
           viewholder.itemPlayText.text=playDataBean[position].kr_words+playDataBean[position].mark
           viewholder.CxContent.text=playDataBean[position].cn_words
           viewholder.CyContent.text=playDataBean[position].kr_part_of_speech

        // The related-words label is hidden only for an empty string. TzContent is still assigned
        // below and ends up blank in that case.
        if (playDataBean[position].related_words.isEmpty()){
            viewholder.playTz.visibility=View.GONE
        }else{
            viewholder.playTz.visibility=View.VISIBLE
        }

        // related_words is parsed as HTML, so markup in it is shown as formatting rather than as
        // literal tags.
        viewholder.TzContent.text=Html.fromHtml(playDataBean[position].related_words)

        // Both branches make the overlay visible, because recycled holders may arrive with it
        // hidden. Only playing entries attach the end callback that hides it again.
        if (playDataBean[position].isPlay){
            viewholder.linearLayout.visibility=View.VISIBLE
            viewholder.circularProgressView.setOnAnimatedResult(object :CircularProgressView.OnAnimatedResult{
                override fun endAnimated() {
                    viewholder.linearLayout.visibility=View.GONE
                }
            })
            // Starts the progress animation with the values 90 and 6000. The callback registered
            // just above then fires endAnimated.
            viewholder.circularProgressView.setProgress(90, 6000);
        }else{
            viewholder.linearLayout.visibility=View.VISIBLE
        }

        // Lets the user dismiss the overlay early. This affects only this holder's view and not
        // the bean.
        viewholder.linearLayout.setOnClickListener {
            viewholder.linearLayout.visibility=View.GONE
        }

        // Captures the position at bind time. With no interface registered the tap does nothing.
        viewholder.constraintLayout.setOnClickListener {
            playWordInterface?.startPlay(position)
        }
    }

    override fun getItemCount(): Int=playDataBean.size


    /**
     * Callback for card taps. It receives the adapter position of the tapped word.
     */
    interface PlayWordInterface{
        fun startPlay(position:Int)
    }

    fun setPlayWordInterface(playWordInterface: PlayWordInterface?){
          this.playWordInterface=playWordInterface
    }
}
