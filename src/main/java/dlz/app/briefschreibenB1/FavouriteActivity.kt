/*
 * Shows the favourite posts as a vertical list, with an up arrow in the toolbar. onCreate links a
 * RecyclerView to an adapter built over the arr list, then calls refresh. refresh asks AsyncDb for
 * the favourites: the callback's onPostExecute refills arr, and onUiThread tells the adapter to
 * redraw. The adapter is assigned before refresh runs because onUiThread uses it.
 */
package dlz.app.briefschreibenB1

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dlz.app.briefschreibenB1.adapters.listListAdapter
import dlz.app.briefschreibenB1.db.AsyncDb
import dlz.app.briefschreibenB1.modle.Post

class FavouriteActivity : AppCompatActivity() {

    lateinit var adapter: listListAdapter
    /**
     * This list is passed to the adapter when it is built, so refresh clears and refills this same
     * list instead of assigning a new one.
     */
    private var arr = ArrayList<Post>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourite)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_main))
        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setHomeButtonEnabled(true)
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.title = getString(R.string.favourite)
        }


        val recyclerViewLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).layoutManager = recyclerViewLayoutManager

        adapter = listListAdapter(this, arr)
        findViewById<RecyclerView>(R.id.list).setAdapter(adapter)

        refresh()
    }

    private fun refresh(){
        arr.clear()
        AsyncDb.getFavourite(object : AsyncDb.OnPost<Post> {
            override fun onPostExecute(result: List<Post>?) {
                // The list is cleared again here, so the result replaces any rows added since the
                // first clear instead of being appended to them.
                arr.clear()
                if (result != null) {
                    for (post in result){
                        // Null entries are skipped, and a null result leaves the list empty.
                        if (post!=null) arr.add(post)
                    }
                }
            }

            override fun onUiThread(result: List<Post>?) {
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Tapping the up arrow runs back navigation, and the call still passes through to super.
        if (item.itemId == android.R.id.home) { onBackPressed() }
        return super.onOptionsItemSelected(item)
    }
}
