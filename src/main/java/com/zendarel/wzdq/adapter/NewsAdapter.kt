/*
 * Displays news entries in a RecyclerView, choosing between a single-image row and a three-image
 * row for each entry. getItemViewType picks the row type from the entry's image count and the
 * mShowOneImage switch, and onCreate inflates the matching layout and holder. onBind repeats the
 * same rule to cast the holder, then fills the title, source, a single tag and the images. The
 * switch is read each time a type is computed or a row is bound, so flipping it only matters for
 * rows that are laid out or bound again.
 */
package com.zendarel.wzdq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zendarel.wzdq.R
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.db.bean.NewsRetBean
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.loadImageWithDefault
import kotlinx.android.synthetic.main.item_news_img_1.view.*
import kotlinx.android.synthetic.main.item_news_img_3.view.*

class NewsAdapter(mContext: Context, mDatas: MutableList<NewsRetBean.NewsListBean>) :
        CommonRecyclerAdapter<NewsRetBean.NewsListBean>(mContext, mDatas) {
    // When true, every entry uses the one-image layout, however many images it has.
    private var mShowOneImage = false
    // Kept for resource strings and dp2px conversions during binding.
    private val appContext = mContext
    fun setShowOneImage(showOneImage: Boolean) {
        mShowOneImage = showOneImage
    }

    fun isShowOneImage(): Boolean {
        return mShowOneImage
    }

    // Row type ids returned by getItemViewType and matched in onCreate and onBind.
    private val TYPE_IMAGE_1 = -101
    private val TYPE_IMAGE_3 = -103
    override fun getItemViewType(position: Int): Int {
        return when {
            getHeaderCount() != 0 && position == 0 -> //Header
                TYPE_HEADER
            getFooterCount() != 0 && position == itemCount - 1 -> TYPE_FOOTER
            else -> {
                when {
                    // The data index is the position minus the header count, so with one header,
                    // position 3 reads mDatas[2]. An entry with three or more images gets the
                    // three-image row unless one-image mode is on, so an entry with two images
                    // gets TYPE_IMAGE_1.
                    mDatas[position - getHeaderCount()].imagesList.size >= 3 && !mShowOneImage -> TYPE_IMAGE_3
                    else -> TYPE_IMAGE_1
                }
            }

        }
    }

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            TYPE_IMAGE_1 -> viewHolder = OneImageHolder(mInflater!!.inflate(R.layout.item_news_img_1, parent, false))
            TYPE_IMAGE_3 -> viewHolder = ThreeImageHolder(mInflater!!.inflate(R.layout.item_news_img_3, parent, false))
        }
        // Holders are created here only for the two image types.
        return viewHolder!!
    }

    inner class OneImageHolder(view: View) : CommonRecyclerAdapter.Holder(view)
    inner class ThreeImageHolder(view: View) : CommonRecyclerAdapter.Holder(view)
    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: NewsRetBean.NewsListBean) {
        /**
         * This must reproduce the rule in getItemViewType exactly, because the holder cast below
         * fails if this type differs from the one the holder was created for.
         */
        val viewType = when {
            data.imagesList.size >= 3 && !mShowOneImage -> TYPE_IMAGE_3
            else -> TYPE_IMAGE_1
        }
        when (viewType) {
            TYPE_IMAGE_1 -> {

                val holder = viewHolder as OneImageHolder
                // With no images the picture is removed from layout so the title takes the row.
                // Otherwise the first image is loaded with image_default as the placeholder, at a
                // size computed from 120 by 90 dp.
                if (data.imagesList.isEmpty()) {
                    holder.itemView.image_type_1.visibility = View.GONE
                } else {
                    val image = data.imagesList[0]
                    holder.itemView.image_type_1.let {
                        it.loadImageWithDefault(image.imgPath, R.drawable.image_default, width = appContext.dp2px(120f), height = appContext.dp2px(90f))
                    }
                    holder.itemView.image_type_1.visibility = View.VISIBLE
                }
                holder.itemView.title_type_1.text = data.title
                // Only one tag shows: the hot flag wins over the ad flag (videoNews), which wins
                // over recommend. A flag counts only when it is exactly the string "1".
                if (data.hotNews == "1") {
                    holder.itemView.tagText_type_1.text = appContext.resources.getString(R.string.hot)
                    holder.itemView.tagText_type_1.visibility = View.VISIBLE
                } else {
                    if (data.videoNews == "1") {
                        holder.itemView.tagText_type_1.text = appContext.resources.getString(R.string.ad)
                        holder.itemView.tagText_type_1.visibility = View.VISIBLE
                    } else {
                        if (data.recommondNews == "1") {
                            holder.itemView.tagText_type_1.text = appContext.resources.getString(R.string.recommend)
                            holder.itemView.tagText_type_1.visibility = View.VISIBLE
                        } else {
                            holder.itemView.tagText_type_1.visibility = View.GONE
                        }
                    }
                }
                holder.itemView.source_type_1.text = data.source
            }
            TYPE_IMAGE_3 -> {

                val holder = viewHolder as ThreeImageHolder
                // This branch runs only for entries with at least three images, so indexes 0 and 1
                // are present.
                val firstImage = data.imagesList[0]
                val secondImage = data.imagesList[1]
                holder.itemView.image_1.let {
                    it.loadImageWithDefault(firstImage.imgPath, R.drawable.image_default, width = appContext.dp2px(120f), height = appContext.dp2px(90f))
                }
                holder.itemView.image_2.let {
                    it.loadImageWithDefault(secondImage.imgPath, R.drawable.image_default, width = appContext.dp2px(120f), height = appContext.dp2px(90f))
                }
                if (data.imagesList.size == 2) {
                    holder.itemView.image_3.visibility = View.INVISIBLE
                } else {
                    val thirdImage = data.imagesList[2]
                    holder.itemView.image_3.let {
                        it.loadImageWithDefault(thirdImage.imgPath, R.drawable.image_default, width = appContext.dp2px(120f), height = appContext.dp2px(90f))
                    }
                    holder.itemView.image_3.visibility = View.VISIBLE
                }

                holder.itemView.title.text = data.title
                // The tag uses the same precedence as the one-image row, applied to this layout's
                // tagText view.
                if (data.hotNews == "1") {
                    holder.itemView.tagText.text = appContext.resources.getString(R.string.hot)
                    holder.itemView.tagText.visibility = View.VISIBLE
                } else {
                    if (data.videoNews == "1") {
                        holder.itemView.tagText.text = appContext.resources.getString(R.string.ad)
                        holder.itemView.tagText.visibility = View.VISIBLE
                    } else {
                        if (data.recommondNews == "1") {
                            holder.itemView.tagText.text = appContext.resources.getString(R.string.recommend)
                            holder.itemView.tagText.visibility = View.VISIBLE
                        } else {
                            holder.itemView.tagText.visibility = View.GONE
                        }
                    }
                }
                holder.itemView.source.text = data.source
            }
        }
    }

}
