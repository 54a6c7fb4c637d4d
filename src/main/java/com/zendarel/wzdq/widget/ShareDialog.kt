/*
 * Shows a full-width share board along the bottom of the screen, with four entries built from two
 * parallel resource arrays, and turns a tap into an action on the given ShareBean. onCreate builds
 * the entry list and hands it to ShareBoardAdapter in a four-column grid. The click listener maps
 * the tapped position either to a ShareManager.share call for one of three platforms or to a
 * clipboard copy of the share URL. Every handled choice, and the cancel icon, dismisses the
 * dialog.
 */
package com.zendarel.wzdq.widget

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.widget.ImageView
import com.umeng.socialize.bean.SHARE_MEDIA
import com.zendarel.wzdq.R
import com.zendarel.wzdq.adapter.ShareBoardAdapter
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.manager.ShareManager
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.screenWidth
import com.zendarel.wzdq.util.toast
import kotlinx.android.synthetic.main.dialog_share.*

class ShareDialog(val context: Activity, val shareBean: ShareBean) : Dialog(context, R.style.commonDialog) {

    private var mShareBoardAdapter: ShareBoardAdapter? = null
    private var mDatas = arrayListOf<ShareBoardBean>()

    // Parallel to textIds: entry i pairs drawableResIds[i] with textIds[i]. Both arrays must keep
    // the same length and order, because the click handler's position numbers rely on that order
    // too.
    private val drawableResIds = intArrayOf(R.drawable.icon_share_wx, R.drawable.icon_share_wx_circle,
            R.drawable.icon_share_qq, R.drawable.icon_share_copy)

    private val textIds = arrayOf(R.string.weChatFriend, R.string.friendCircle,
            R.string.qq, R.string.copyLink)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        window.setWindowAnimations(R.style.dialogAnim)
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        // Sets the window width to the full screen width; with bottom gravity, the board spans the
        // screen's lower edge.
        lp.width = context.screenWidth()
        window.attributes = lp

        val dataList = arrayListOf<ShareBoardBean>()
        // Builds one ShareBoardBean per icon and resolves its label by the same index, which gives
        // four entries.
        for ((i, item) in drawableResIds.withIndex()) {
            dataList.add(ShareBoardBean(item, context.resources.getString(textIds[i])))
        }
        mDatas.addAll(dataList)


        // Four columns for four entries fit in a single row. Vertical scrolling is turned off so
        // the grid never scrolls on its own.
        val gridLayoutManager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        shareList.layoutManager = gridLayoutManager
        shareList.addItemDecoration(DefaultItemDecoration(context.dp2px(10f)))
        mShareBoardAdapter = ShareBoardAdapter(context, mDatas)
        shareList.adapter = mShareBoardAdapter
        mShareBoardAdapter?.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener<ShareBoardBean> {
            // Positions follow the order of drawableResIds / textIds
            override fun onItemClick(pos: Int, data: ShareBoardBean) {
                when (pos) {
                    0 -> {
                        ShareManager.share(context, SHARE_MEDIA.WEIXIN, shareBean.title, shareBean.content,
                                shareBean.shareUrl, shareBean.thumb)
                        dismiss()
                    }
                    1 -> {
                        ShareManager.share(context, SHARE_MEDIA.WEIXIN_CIRCLE, shareBean.title, shareBean.content,
                                shareBean.shareUrl, shareBean.thumb)
                        dismiss()
                    }
                    2 -> {
                        ShareManager.share(context, SHARE_MEDIA.QQ, shareBean.title, shareBean.content, shareBean.shareUrl,
                                shareBean.thumb)
                        dismiss()
                    }
                    3 -> {
                        // Copy link puts only shareUrl on the clipboard, as plain text, and then
                        // confirms with a toast.
                        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cmb.setPrimaryClip(ClipData.newPlainText("wzdqCopyLink", shareBean.shareUrl))
                        context.toast(R.string.copyToClipboardFinished)
                        dismiss()
                    }
                    else -> {
                    }
                }
            }

            override fun onItemLongClick(pos: Int, data: ShareBoardBean) {

            }
        })

        findViewById<ImageView>(R.id.shareBoardCancel).setOnClickListener {
            dismiss()
        }
    }
}
