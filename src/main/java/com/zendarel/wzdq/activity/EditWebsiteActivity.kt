/*
 * Lets the user edit a saved bookmark's name and URL. onCreate sets up the toolbar and the confirm
 * button, then loadBookmark reads the "id" extra, loads that row through the DAO session and fills
 * both fields. On confirm, onClick writes the fields back to the same record, updates it in the
 * database, and returns id, name and url to the caller with RESULT_OK.
 */
package com.zendarel.wzdq.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.BookmarkBean
import com.zendarel.wzdq.db.dao.DaoSession
import net.telsario.greendao.extensions.dbUpdate

class EditWebsiteActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set by loadBookmark and reused by onClick. It stays null when no row has the given id, and
     * then the confirm button does nothing.
     */
    private var bookmark: BookmarkBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_website)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val sure = findViewById<TextView>(R.id.sure)
        sure.setOnClickListener(this)

        loadBookmark()
    }

    private fun loadBookmark() {
        val intent = intent
        if (intent != null) {
            val bundle = intent.extras
            // With no "id" extra there is nothing to edit, so the screen closes at once.
            if (bundle == null || !bundle.containsKey("id")) {
                finish()
                return
            }
            val id = bundle.getLong("id")
            val session: DaoSession = DaoSessionProvider.getDaoSession()!!
            bookmark = session.getBookmarkBeanDao().load(id)
            if (bookmark != null) {
                val nameView = findViewById<EditText>(R.id.name)
                // An empty title falls back to the URL. For example, title "" and url "a.com" put
                // "a.com" in the name field.
                nameView.setText(if (bookmark!!.getTitle().isEmpty()) bookmark!!.getUrl() else bookmark!!.getTitle())
                val urlView = findViewById<EditText>(R.id.url)
                urlView.setText(bookmark!!.getUrl())

                // Moves the cursor to the end of the prefilled name so typing appends to it.
                nameView.setSelection(nameView.getText().length)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.sure -> {
                val name = findViewById<EditText>(R.id.name)
                // An empty name is rejected silently. The URL field is not checked.
                if (name.getText().length <= 0) {
                    return
                }
                if (bookmark != null) {
                    val session: DaoSession = DaoSessionProvider.getDaoSession()!!
                    bookmark!!.setTitle(findViewById<EditText>(R.id.name).getText().toString())
                    bookmark!!.setUrl(findViewById<EditText>(R.id.url).getText().toString())
                    session.getBookmarkBeanDao().dbUpdate(bookmark)

                    // The caller gets the id plus the new name and url, so it can refresh its own
                    // entry without reloading from the database.
                    val resultIntent = Intent()
                    val bundle = Bundle()
                    bundle.putLong("id", bookmark!!.getId())
                    bundle.putString("name", name.text.toString())
                    bundle.putString("url", findViewById<EditText>(R.id.url).text.toString())
                    resultIntent.putExtras(bundle)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }
        }
    }
}
