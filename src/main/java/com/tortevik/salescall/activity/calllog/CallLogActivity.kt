/*
 * Lists call-log entries for one customer, one page at a time. The user picks a customer from an
 * autocomplete field and can set salesman and date filters from a dialog. Each of these actions
 * resets page to 1 and asks the presenter to fetch, while scrolling to the end raises page and
 * fetches again with the same values. Results come back through the CallLogInterface.View
 * callbacks, which close the wait dialog. Page 1 replaces the list; later pages are appended to
 * callDetailsList. Tapping a row opens CallDetailActivity with that entry.
 */
package com.tortevik.salescall.activity.calllog

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.salescall.BaseActivity
import com.tortevik.salescall.R
import com.tortevik.salescall.activity.CallDetailActivity
import com.tortevik.salescall.adapter.CallLogAdapter
import com.tortevik.salescall.adapter.CustomerAutoCompleteAdapter
import com.tortevik.salescall.callback.DialogBtnCallback
import com.tortevik.salescall.callback.RowItemClickListener
import com.tortevik.salescall.custom.DelayAutoCompleteTextView
import com.tortevik.salescall.fragment.DialogFragment
import com.tortevik.salescall.listener.EndlessScrollListener
import com.tortevik.salescall.model.CallDetail
import com.tortevik.salescall.model.SearchCustomerResponse
import com.tortevik.salescall.utils.AppUtility

class CallLogActivity : BaseActivity(), CallLogInterface.View, RowItemClickListener {

    /**
     * The presenter is given this activity, which implements CallLogInterface.View, so results can
     * be reported back to it.
     */
    private val presenter = CallLogPresenter(this)
    /**
     * Backing list for CallLogAdapter. onItemClick indexes into it, so it must match the rows the
     * RecyclerView shows.
     */
    var callDetailsList = ArrayList<CallDetail.Data>()
    var adapter: CustomerAutoCompleteAdapter? = null

    var isCustomerItemSelect: Boolean = false
    /**
     * Customer whose name is sent with every call-log request. Filters applied from the dialog
     * only start a fetch once this is set.
     */
    var selectedCustModel: SearchCustomerResponse.Data? = null

    /**
     * Filter values from the dialog. They stay empty strings until OK is pressed and are reused by
     * every later page request.
     */
    var filterSalesmanName: String = ""
    var filterFromDate: String = ""
    var filterToDate: String = ""

    /**
     * Page number sent with the next request. setReSetAdapter checks page == 1 to choose between
     * replacing and appending.
     */
    var page: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_log)

        val toolbar: Toolbar = findViewById(R.id.toolbar_call_log)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Prepares the wait dialog that showDialog and dismissDialog later show and hide.
        defineDialog(this, getString(R.string.txt_pls_wait))

        manageAutoCompleteEditText()

        // The clear button empties the field and hides itself. The text watcher below also hides
        // it whenever the text becomes empty.
        findViewById<AppCompatImageView>(R.id.iv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<DelayAutoCompleteTextView>(R.id.autoCompleteTextView1).setText("")
                findViewById<AppCompatImageView>(R.id.iv_cancel).visibility = View.GONE
            }
        })

        // Each load-more raises page by one, so the reply is appended rather than replacing the
        // list. For example, after page 1 a scroll requests page 2 with the same customer and
        // filters.
        findViewById<RecyclerView>(R.id.recycleView_call_log).addOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore() {
                page++
                if (page == 1) {
                    showDialog(this@CallLogActivity)
                }
                presenter.getCallLogAPI(
                    this@CallLogActivity,
                    selectedCustModel?.customerName.toString(),
                    filterSalesmanName, filterFromDate, filterToDate,
                    page
                )
            }
        })
    }

    private fun getData(): ArrayList<SearchCustomerResponse.Data> {
        return ArrayList()
    }


    private fun manageAutoCompleteEditText() {
        adapter = CustomerAutoCompleteAdapter(
            this,
            R.layout.spinner_item_order_region_item,
            getData()
        )

        // With a threshold of 1, suggestions are requested after the first typed character.
        findViewById<DelayAutoCompleteTextView>(R.id.autoCompleteTextView1).threshold = 1

        findViewById<DelayAutoCompleteTextView>(R.id.autoCompleteTextView1).setAdapter(adapter)
        findViewById<DelayAutoCompleteTextView>(R.id.autoCompleteTextView1).setTextColor(Color.BLACK)

        // Picking a suggestion stores the customer, writes its name into the field, hides the
        // keyboard and starts a fresh search with the current filters.
        findViewById<DelayAutoCompleteTextView>(R.id.autoCompleteTextView1).setOnItemClickListener { adapterView, view, i, l ->

            selectedCustModel = adapter?.getItem(i)

            isCustomerItemSelect = true

            findViewById<DelayAutoCompleteTextView>(R.id.autoCompleteTextView1).setText(selectedCustModel?.customerName)

            //Closes open keyboard after item is selected
            AppUtility.hideKeyboard(this)

            // Resetting to 1 makes setReSetAdapter replace the list instead of adding to the
            // previous customer's results.
            page = 1
            if (page == 1) {
                showDialog(this)
            }
            presenter.getCallLogAPI(
                this,
                selectedCustModel?.customerName.toString(),
                filterSalesmanName, filterFromDate, filterToDate,
                page
            )
        }

        // Keeps the clear button visible only while the field holds text.
        findViewById<DelayAutoCompleteTextView>(R.id.autoCompleteTextView1).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    findViewById<AppCompatImageView>(R.id.iv_cancel).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_cancel).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_call_log, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.action_filter -> {
                openFilterDialog()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Opens the SEARCH_CALL_LOG dialog. Its OK callback passes the salesman name, from date and to
     * date in that order.
     */
    private fun openFilterDialog() {

        DialogFragment(
            this@CallLogActivity,
            DialogFragment.DIALOG_TYPE.SEARCH_CALL_LOG,
            object : DialogBtnCallback {
                override fun okBtnClicked(textAreaTxt: String?, textAreaTxt2: String?, textAreaTxt3: String?) {
                    // toString turns a null argument into the text "null", and that text is what
                    // gets stored and sent.
                    filterSalesmanName = textAreaTxt.toString()
                    filterFromDate = textAreaTxt2.toString()
                    filterToDate = textAreaTxt3.toString()

                    // With no customer selected, the filters are only stored and take effect on
                    // the next customer pick.
                    if (selectedCustModel != null) {
                        page = 1
                        if (page == 1) {
                            showDialog(this@CallLogActivity)
                        }
                        presenter.getCallLogAPI(
                            this@CallLogActivity,
                            selectedCustModel?.customerName.toString(),
                            filterSalesmanName, filterFromDate, filterToDate,
                            page
                        )
                    }

                }

                override fun cancelBtnClicked() {
                }
            },
            "", true).show(supportFragmentManager, "searchCallLog")
    }

    /**
     * position indexes callDetailsList, the same list the adapter was built on. The entry goes to
     * CallDetailActivity as a Serializable under the "model" key that it reads.
     */
    override fun onItemClick(v: View?, position: Int) {
        val intent = Intent(this, CallDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("model", this.callDetailsList[position])
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Closes the wait dialog and shows the message. The current list is left unchanged.
     */
    override fun onResponseFailure(error: String) {
        dismissDialog(this)
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    /**
     * On page 1, a new list and a new CallLogAdapter replace whatever was shown before. On later
     * pages, rows go into the list the adapter already holds, and the whole adapter is refreshed.
     * For example, page 1 with 10 rows followed by page 2 with 10 rows leaves 20 entries.
     */
    private fun setReSetAdapter(fetchedList: ArrayList<CallDetail.Data>) {
        if (page == 1) {
            callDetailsList = ArrayList()
            callDetailsList.addAll(fetchedList)
            val adapter = CallLogAdapter(
                this, callDetailsList,
                this
            )
            findViewById<RecyclerView>(R.id.recycleView_call_log).adapter = adapter
        } else {
            // Items are appended to the adapter's own list, and the adapter is told of them.
            callDetailsList.addAll(fetchedList)
            findViewById<RecyclerView>(R.id.recycleView_call_log).adapter?.notifyDataSetChanged()
        }
    }

    override fun setCallLogDataToView(response: CallDetail) {
        dismissDialog(this)

        val fetchedList = response.data as MutableList<CallDetail.Data>

        // An empty first page shows the not-found text and hides the list. An empty later page
        // keeps the list visible and appends nothing.
        if (page == 1 && fetchedList.size < 1) {
            findViewById<TextView>(R.id.tv_calllogs_not_found).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycleView_call_log).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_calllogs_not_found).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycleView_call_log).visibility = View.VISIBLE

            setReSetAdapter(fetchedList as ArrayList<CallDetail.Data>)
        }


    }
}
