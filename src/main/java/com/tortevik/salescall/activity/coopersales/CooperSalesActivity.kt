/*
 * Runs the screen where a salesperson logs a call and sees the previous day's team metrics.
 * onCreate wires the views and asks the presenter for region metrics, and the presenter answers
 * through the CooperSalesInterface.View callbacks near the end of the class. The form fills from
 * several sources: customer and contact autocomplete, an address taken from the device location,
 * and icon taps that set the vibe, order and call-type positions. Those positions use -1 for
 * "nothing chosen" and, together with the customer and address text, decide whether submit is
 * enabled. A successful submit counts the log, may open the order form, and resets the form
 * through setDefaultModel.
 */
package com.tortevik.salescall.activity.coopersales

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tortevik.salescall.BaseActivity
import com.tortevik.salescall.R
import com.tortevik.salescall.activity.calllog.CallLogActivity
import com.tortevik.salescall.activity.orderform.OrderFormActivity
import com.tortevik.salescall.activity.settings.SettingsActivity
import com.tortevik.salescall.adapter.ContactAutoCompleteAdapter
import com.tortevik.salescall.adapter.CustomerAutoCompleteAdapter
import com.tortevik.salescall.model.CommonResponse
import com.tortevik.salescall.model.MetricsByRegionModel
import com.tortevik.salescall.model.SearchCustomerResponse
import com.tortevik.salescall.model.UserDataResponse
import com.tortevik.salescall.utils.AppUtility
import com.tortevik.salescall.utils.CustomTimePickerDialog
import com.tortevik.salescall.utils.SharedPreferencesHelper
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import com.tortevik.salescall.utils.MY_PERMISSIONS_REQUEST_LOCATION
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_cooper_sales_call.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CooperSalesActivity : BaseActivity(), View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback,
    TextWatcher, CooperSalesInterface.View {

    /**
     * Built with this activity as its view, so every API result comes back through the override
     * callbacks below.
     */
    private val presenter = CooperSalesPresenter(this)
    /**
     * Last address text resolved from coordinates. Both the remote lookup and the device Geocoder
     * write it, and displayAddressOutput copies it into et_address.
     */
    private var currentLocation: String = ""
    /**
     * Pattern for the optional follow-up date and time sent with a call log. submitCallLog
     * declares a local of the same name, so it reaches this one through this.dateFormat.
     */
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Order choice: -1 none, 1 yes, 2 no. After a successful submit, 1 leads to the branch-order
     * prompt.
     */
    private var selectedOrderPos = 0
    /**
     * Holds the follow-up date and time picked in the dialogs. It starts at the current moment,
     * and the date picker and time picker each overwrite only their own fields.
     */
    private var selectedTimeCal: Calendar? = Calendar.getInstance()
    /**
     * Call type: -1 none, 1 site visit (handshake icon), 2 phone call (mobile icon).
     */
    private var selectedCallTypePos = 0
    /**
     * Vibe: -1 none, 1 great, 2 okay, 3 bad.
     */
    private var selectedVibePosition = 0
    /**
     * Coordinates sent with the call log. They stay 0.0 until a location fix or the saved fallback
     * sets them.
     */
    private var mCurrentLongitude: Double = 0.0
    private var mCurrentLatitude: Double = 0.0
    /**
     * timeSelect and dateSelect must both be true before a follow-up time is sent; otherwise an
     * empty string goes out.
     */
    private var timeSelect = false
    private var dateSelect = false
    private var fusedLocationClient: FusedLocationProviderClient? = null
    var isCustomerItemSelect: Boolean = false
    var isContactItemSelect: Boolean = false
    private var selectedContact: String? = null
    /**
     * True only while the customer text still matches the suggestion the user picked. The customer
     * watcher clears it once the text is edited away from that name.
     */
    private var isCustItemChoosed = false

    /**
     * Customer id of the picked suggestion, passed to the order form. It is cleared only when the
     * customer field becomes empty.
     */
    private var customerId: String = ""

    private var customerAutoCompleteAdapter: CustomerAutoCompleteAdapter? = null

    private var contactAutoCompleteAdapter: ContactAutoCompleteAdapter? = null

    /**
     * Suggestion picked from the customer dropdown. When it is null, submit sends values built
     * from null.
     */
    private var selectedCustomerModel: SearchCustomerResponse.Data? = null
    /**
     * contact and customerName are copied from the text fields at submit time so the order-form
     * prompt can still pass them after the form is reset.
     */
    private var contact: String = ""

    private var customerName: String = ""
    /**
     * Toggle state for the highlights panel. The tiv_add click handler reads it and flips it.
     */
    private var isViewVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cooper_sales_call)
        // The snackbar appears only when the launching intent carries displaySnackbar set to true.
        if (intent.hasExtra("displaySnackbar") && intent.getBooleanExtra("displaySnackbar", false))
            Snackbar.make(mainLayout, getString(R.string.txt_authorized_user), Snackbar.LENGTH_LONG).show()
        dateFormat = SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // The date and time fields cannot take focus, so a tap reaches onClick and opens the
        // pickers instead of the keyboard.
        et_date.isFocusableInTouchMode = false
        et_date.isFocusable = false

        et_time.isFocusableInTouchMode = false
        et_time.isFocusable = false

        manageAutoCompleteEditext()

        setSupportActionBar(toolbar_call_log)

        // Clears every choice before the listeners are attached, so the submit button starts
        // disabled.
        initialSettings()
        manageListeners()

        val formatter = SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)
        // Two patterns for the same day: formatter builds the request date, such as 05-Jan-2024,
        // and formatterMetrics builds the heading text.
        val formatterMetrics = SimpleDateFormat("MMMM dd, yyyy")
        // Metrics are shown for the previous day, or for Friday when today is Sunday.
        this.let {
            val calendar: Calendar = Calendar.getInstance()
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                // Example: on a Sunday the calendar steps back two days to Friday. On a Monday it
                // steps back one day to Sunday.
                calendar.add(Calendar.DATE, -2)
            else calendar.add(Calendar.DATE, -1)
            val currentDay = calendar.getDisplayName(
                Calendar.DAY_OF_WEEK,
                Calendar.LONG, Locale.getDefault()
            )
            // The heading reads as the weekday name, a comma, the long date and the highlights
            // label.
            tv_metrics_by_date.text = currentDay + ", " + formatterMetrics.format(calendar.time) + " " + getString(R.string.txt_highlights)
            val formattedDateForServiceCall = formatter.format(calendar.time)
            // The wait dialog stays up until onRetrieveMetricsByRegionResponseFailure or
            // setRetrieveMetricsByRegionDataToView dismisses it.
            defineDialog(it, getString(R.string.txt_pls_wait))
            showDialog(it)
            // The request is keyed by the stored user's email and the English dd-MMM-yyyy date
            // computed above.
            presenter.retrieveMetricsByRegionAPI(
                it,
                (UserDataResponse.getUserData(it)?.userData?.email).toString(),
                formattedDateForServiceCall
            )
        }

    }

    private fun manageListeners() {

        // Only the address and comments fields use the activity's own watcher, which re-checks
        // whether submit can be enabled. The customer field gets its own watcher in
        // manageAutoCompleteEditext.
        et_address.addTextChangedListener(this)
        et_comments.addTextChangedListener(this)
        tv_submit_calllog.setOnClickListener(this)
        et_time.setOnClickListener(this)
        et_date.setOnClickListener(this)
        iv_currentloc.setOnClickListener(this)
        lin_great.setOnClickListener(this)
        lin_ok.setOnClickListener(this)
        lin_bad.setOnClickListener(this)
        iv_like.setOnClickListener(this)
        iv_dislike.setOnClickListener(this)
        iv_handshake.setOnClickListener(this)
        iv_mobile.setOnClickListener(this)
        tiv_add.setOnClickListener(this)
        tv_copy_email.setOnClickListener(this)
    }

    private fun initialSettings() {
        // Starts with the highlights panel flagged as hidden; the first tap on tiv_add works from
        // this value.
        isViewVisible = false
        selectVibe(-1)
        selectOrder(-1)
        selectCallType(-1)
        enableSubmitBtn()
    }

    /**
     * Rounds up to one decimal place, away from zero. For example, "4.32" becomes 4.4 and returns
     * "4.4", and "4" returns "4.0". A string that is not a number makes BigDecimal throw.
     */
    private fun round(s: String): String {
        return BigDecimal(s).setScale(1, RoundingMode.UP).toDouble().toString()
    }


    private fun manageAutoCompleteEditext() {
        customerAutoCompleteAdapter = CustomerAutoCompleteAdapter(
            this,
            R.layout.spinner_item_order_region_item,
            mutableListOf()
        )
        // Suggestions appear only after two characters have been typed. The same threshold applies
        // to the contact field below.
        auto_et_custname.setThreshold(2)
        auto_et_custname.setAdapter(customerAutoCompleteAdapter)
        contactAutoCompleteAdapter = ContactAutoCompleteAdapter(
            this,
            R.layout.spinner_item_order_region_item,
            mutableListOf()
        )
        et_contact.setThreshold(2)
        et_contact.setAdapter(contactAutoCompleteAdapter)

        auto_et_custname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Emptying the field drops both the picked-suggestion flag and the customer id.
                if (s.toString().isEmpty()) {
                    isCustItemChoosed = false
                    customerId = ""
                } else if (selectedCustomerModel != null) {
                    //checking, user still maintain his choice of previous item selection
                    val customerName = getTextFromEdittext(auto_et_custname)
                    // Any edit that makes the text differ from the picked customer's name counts
                    // as abandoning that pick, but selectedCustomerModel and customerId are kept.
                    if (!TextUtils.equals(customerName, selectedCustomerModel?.customerName))
                        isCustItemChoosed = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // The model is stored before setText, so the watcher triggered by setText sees a matching
        // name and keeps isCustItemChoosed true.
        auto_et_custname.setOnItemClickListener { parent, view, position, id ->
            selectedCustomerModel = customerAutoCompleteAdapter!!.getItem(position)
            isCustomerItemSelect = true
            isCustItemChoosed = true
            auto_et_custname.setText(selectedCustomerModel!!.customerName)
            // Any contact typed for a previously picked customer is cleared.
            et_contact.setText("")
            customerId = this@CooperSalesActivity.selectedCustomerModel?.customerIdNumber ?: ""

        }
        et_contact.setOnItemClickListener { parent, view, position, id ->
            et_contact.setText(contactAutoCompleteAdapter?.getItem(position).toString())
            isContactItemSelect = true
        }

    }

    /**
     * Customer text, address text and all three icon choices are required. Contact, comments, the
     * checkbox and the follow-up time are optional.
     */
    private fun checkForFormFilledInfo(): Boolean {
        return !TextUtils.isEmpty(auto_et_custname.text.toString()) && !TextUtils.isEmpty(et_address.text.toString())
                && selectedOrderPos != -1 && selectedCallTypePos != -1
                && selectedVibePosition != -1
    }

    /**
     * Called after every text change and every choice change, so the button state and its
     * background always match the current form.
     */
    private fun enableSubmitBtn() {
        val isEnable = checkForFormFilledInfo()
        tv_submit_calllog.isEnabled = isEnable
        tv_submit_calllog.setBackgroundResource(
            if (isEnable)
                R.drawable.app_submit_button_selector
            else
                R.drawable.app_button_default_unclickable
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_cooper_sales_call, menu)
        return true
    }

    /**
     * The search item opens the call-log list and settings opens the settings screen; any other
     * item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_search -> {
            startActivity(Intent(this, CallLogActivity::class.java))
            true
        }
        R.id.action_settings -> {
            startActivity(Intent(this, SettingsActivity::class.java))
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Any position other than 2 or 3, including -1, maps to "great". submit is enabled only when a
     * vibe has been chosen, so the fallback is never sent from there.
     */
    private fun getVibeString(): String =
        getString(
            when (selectedVibePosition) {
                1 -> R.string.txt_great
                2 -> R.string.txt_okay
                3 -> R.string.txt_bad
                else -> R.string.txt_great
            }
        )

    /**
     * Every position except 2 sends "site visit".
     */
    private fun getCallTypeString(): String =
        getString(
            when (selectedCallTypePos) {
                2 -> R.string.txt_phone_call
                else -> R.string.txt_site_visit
            }
        )

    /**
     * Positions other than 2 send "yes".
     */
    private fun getOrderString(): String =
        getString(
            when (selectedOrderPos) {
                1 -> R.string.txt_yes
                2 -> R.string.txt_no
                else -> R.string.txt_yes
            }
        )

    /**
     * All three vibe icons and labels are first reset to gray, then only the chosen one is
     * colored. A value of -1 therefore shows nothing selected.
     */
    private fun selectVibe(vibePos: Int) {
        selectedVibePosition = vibePos
        enableSubmitBtn()
        tv_ok.setTextColor(ContextCompat.getColor(this, R.color.color_tab_gray))
        iv_ok.setColorFilter(ContextCompat.getColor(this, R.color.color_tab_gray))
        tv_great.setTextColor(ContextCompat.getColor(this, R.color.color_tab_gray))
        iv_great.setColorFilter(ContextCompat.getColor(this, R.color.color_tab_gray))
        iv_bad.setColorFilter(ContextCompat.getColor(this, R.color.color_tab_gray))
        tv_bad.setTextColor(ContextCompat.getColor(this, R.color.color_tab_gray))
        when (vibePos) {
            1 -> {
                tv_great.setTextColor(ContextCompat.getColor(this, R.color.color_green))
                iv_great.setColorFilter(ContextCompat.getColor(this, R.color.color_green))
            }
            2 -> {
                tv_ok.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                iv_ok.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            }
            3 -> {
                iv_bad.setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.color_red_dark_dialog
                    )
                )
                tv_bad.setTextColor(ContextCompat.getColor(this, R.color.color_red_dark_dialog))
            }
        }
    }

    /**
     * Same reset-then-highlight pattern as selectVibe: green thumb for yes, dark red for no, both
     * gray for -1.
     */
    private fun selectOrder(order: Int) {
        selectedOrderPos = order
        enableSubmitBtn()
        iv_like.setColorFilter(ContextCompat.getColor(this, R.color.color_tab_gray))
        iv_dislike.setColorFilter(ContextCompat.getColor(this, R.color.color_tab_gray))
        when (order) {
            1 -> iv_like.setColorFilter(ContextCompat.getColor(this, R.color.color_green))
            2 -> iv_dislike.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.color_red_dark_dialog
                )
            )
        }
    }

    /**
     * The handshake icon turns green for a site visit and the mobile icon takes the primary color
     * for a phone call.
     */
    private fun selectCallType(selectType: Int) {
        selectedCallTypePos = selectType
        enableSubmitBtn()
        iv_handshake.setColorFilter(ContextCompat.getColor(this, R.color.color_tab_gray))
        iv_mobile.setColorFilter(ContextCompat.getColor(this, R.color.color_tab_gray))
        when (selectType) {
            1 -> iv_handshake.setColorFilter(ContextCompat.getColor(this, R.color.color_green))
            2 -> iv_mobile.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    override fun onClick(v: View) {
        // The keyboard is hidden before any action, including taps that open dialogs.
        AppUtility.hideKeyboard(this)
        when (v.id) {
            R.id.et_date -> datePicker()
            R.id.et_time -> timePicker()
            R.id.iv_currentloc -> checkForCurrentLocation()
            R.id.lin_great -> selectVibe(1)
            R.id.lin_bad -> selectVibe(3)
            R.id.lin_ok -> selectVibe(2)
            R.id.iv_handshake -> selectCallType(1)
            R.id.iv_like -> selectOrder(1)
            R.id.iv_dislike -> selectOrder(2)
            R.id.iv_mobile -> selectCallType(2)
            R.id.tv_submit_calllog -> submitCallLog()
            // Example: isViewVisible starts false, so the first tap hides the panel, shows the add
            // icon and flips the flag to true. The next tap shows the panel with the cancel icon.
            // The first line always makes the panel visible, and the branch below then decides its
            // final state.
            R.id.tiv_add -> {
                lin_highlights.visibility = View.VISIBLE
                if (isViewVisible) {
                    lin_highlights.visibility = View.VISIBLE
                    tiv_add.setImageResource(R.drawable.ic_cancel)
                } else {
                    lin_highlights.visibility = View.GONE
                    tiv_add.setImageResource(R.drawable.ic_add_circle)
                }
                isViewVisible = !isViewVisible
            }
            // Tapping the label toggles the checkbox, the same as tapping the box itself.
            R.id.tv_copy_email -> checkbox_confirm.performClick()
        }
    }

    /**
     * Called only after a successful save. When the order thumb was "yes", OK leads to the
     * branch-order prompt, which resets the form itself; otherwise OK resets the form at once.
     */
    private fun showAlertLogAdded(message: String?, selectedOrderThumb: Int, deliveryAddress: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.ok)) { di, _ ->
            if (selectedOrderThumb == 1)
                showAlertSubmitOrderOnBranch(deliveryAddress)
            else
                setDefaultModel()
            di?.dismiss()
        }
        builder.show()
    }

    /**
     * Both buttons end in setDefaultModel. Yes first starts the order form with the name, id,
     * contact and address captured at submit, so the reset does not affect the extras already
     * placed in the intent.
     */
    private fun showAlertSubmitOrderOnBranch(deliveryAddress: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.txt_would_you_like_to_submit_your_order_to_branch))
        builder.setNegativeButton(getString(R.string.txt_no)) { di, _ ->
            di.dismiss()
            setDefaultModel()
        }
        builder.setPositiveButton(getString(R.string.txt_yes)) { di, _ ->

            startActivity(
                Intent(this, OrderFormActivity::class.java)
                    .putExtra("customerName", customerName)
                    .putExtra("customerId", customerId)
                    .putExtra("contact", contact)
                    .putExtra("deliveryAddress", deliveryAddress)
            )
            setDefaultModel()
            di.dismiss()

        }
        builder.show()
    }

    /**
     * The wait dialog shown here is dismissed by onAddCallLogCallResponseFailure or
     * setAddCallLogCallDataToView.
     */
    private fun submitCallLog() {
        defineDialog(this, getString(R.string.txt_pls_wait))
        showDialog(this)

        // A customer typed without picking a suggestion, or a picked one with no name, is sent
        // with the typed text as its name.
        if (TextUtils.isEmpty(selectedCustomerModel?.customerName))
            getSelectedCustomerModel().apply {
                customerName = auto_et_custname.text.toString()
            }

        // This local ISO-style pattern stamps the moment of submission. It shadows the field,
        // which formats the follow-up time below.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        //get date in a format for the service
        val date = dateFormat.format(Date())
        // These snapshots feed the order-form intent if the user later chooses to submit an order.
        contact = et_contact.text.toString()
        customerName = auto_et_custname.text.toString()
        // The arguments map to: customer id and name from the model, contact, address, comments,
        // submission time, longitude, latitude, the three choice strings, the yes/no checkbox, and
        // the follow-up time in MM-dd-yyyy HH:mm:ss. The follow-up time is sent only after both a
        // date and a time were set.
        presenter.addCallLogAPI(
            this,
            selectedCustomerModel?.customerIdString.toString(),
            selectedCustomerModel?.customerName.toString(),
            getTextFromEdittext(et_contact),
            getTextFromEdittext(et_address),
            getTextFromEdittext(et_comments),
            date,
            mCurrentLongitude.toString(),
            mCurrentLatitude.toString(),
            getCallTypeString(),
            getOrderString(),
            getVibeString(),
            getCheckboxValue(),
            if (dateSelect && timeSelect) this.dateFormat?.format(selectedTimeCal!!.time).toString() else ""
        )

    }

    /**
     * The checkbox is sent as the localized yes/no strings rather than a boolean.
     */
    private fun getCheckboxValue(): String {
        return if (checkbox_confirm.isChecked) getString(R.string.txt_yes) else getString(R.string.txt_no)
    }

    /**
     * Returns the form to its initial state after a finished submission.
     */
    private fun setDefaultModel() {
        selectedCustomerModel = null
        // Clearing the customer text fires its watcher, which also clears customerId and
        // isCustItemChoosed. Clearing address and comments triggers enableSubmitBtn, and the three
        // select calls with -1 leave submit disabled.
        auto_et_custname.setText("")
        auto_et_custname.clearFocus()
        et_contact.setText("")
        et_contact.clearFocus()
        et_address.setText("")
        et_address.clearFocus()
        et_comments.setText("")
        et_comments.clearFocus()
        selectCallType(-1)
        selectVibe(-1)
        selectOrder(-1)
        dateSelect = false
        timeSelect = false
        // The date and time fields go back to their placeholder labels, and selectedTimeCal keeps
        // the last chosen value.
        et_date.setText(R.string.txt_date_lable)
        et_time.setText(R.string.txt_time_lable)
        checkbox_confirm.isChecked = false
    }

    /**
     * Writes the latest resolved address into the address field, which in turn re-checks the
     * submit button.
     */
    private fun displayAddressOutput() {
        try {
            et_address.setText(currentLocation)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On-device fallback used when the remote address lookup cannot be read.
     */
    private fun getLocationGeoCode(latitude: Double, longitude: Double) {

        val geocoder: Geocoder = Geocoder(this, Locale.getDefault())
        var addresses: List<Address>? = null
        try {
            // Geocoder failures are only logged, so addresses can stay null here.
            addresses = geocoder.getFromLocation(
                latitude,
                longitude,
                // Only a single address is needed.
                1
            )
        } catch (ioException: Exception) {
            ioException.printStackTrace()
        }
        try {
            // A null or empty result list makes this throw, and the catch leaves the address field
            // as it was. A leading "Unnamed Road," is stripped from a found address.
            currentLocation = addresses!![0].getAddressLine(0).replace("Unnamed Road,", "")
        } catch (e: Exception) {
            e.printStackTrace()
            currentLocation = ""
            return
        }

        displayAddressOutput()

    }

    /**
     * Sends the coordinates as "lat,long" to the gateway's address service and expects a JSON body
     * with a results array whose first entry has formatted_address.
     */
    private fun startServiceViaLatLong(latitude: Double, longitude: Double) {
        APIGatewayServiceImpl.apiGatewayService.getAddressFromLatLong(
            "$latitude,$longitude"
        ).enqueue(object : Callback<JSONObject> {
            override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                try {
                    response?.let {
                        // The body is turned into a string and parsed again. A missing body or an
                        // empty results array throws into the catch, which switches to the device
                        // Geocoder.
                        val res = response.body().toString()
                        val jsonObj = JSONObject(res)
                        val resultArray = jsonObj.getJSONArray("results")

                        currentLocation = resultArray.getJSONObject(0).getString("formatted_address")
                        currentLocation = currentLocation.replace("Unnamed Road,", "")
                        displayAddressOutput()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Coordinates of exactly 0,0 are treated as no fix: the last saved coordinates
                    // are loaded and geocoded instead.
                    if (latitude == 0.0 && longitude == 0.0) {
                        mCurrentLatitude = SharedPreferencesHelper.getInstance(this@CooperSalesActivity)
                            .getLat("savedLat", "").toDouble()
                        mCurrentLongitude = SharedPreferencesHelper.getInstance(this@CooperSalesActivity)
                            .getLng("savedLong", "").toDouble()
                        Log.e("MAP", "GETDATA")
                        getLocationGeoCode(mCurrentLatitude, mCurrentLongitude)
                    } else {
                        // A real fix is saved for later 0,0 fallbacks and becomes the coordinates
                        // sent with the call log.
                        if (latitude != 0.0 && longitude != 0.0) {
                            SharedPreferencesHelper.getInstance(this@CooperSalesActivity)
                                .setLat("savedLat", latitude.toString())
                            SharedPreferencesHelper.getInstance(this@CooperSalesActivity)
                                .setLng("savedLong", longitude.toString())
                            mCurrentLatitude = latitude
                            mCurrentLongitude = longitude
                        }
                        getLocationGeoCode(latitude, longitude)
                        Log.e("MAP", "SETDATA")
                    }
                }

            }

            // Network failures of the lookup leave the address field unchanged.
            override fun onFailure(call: Call<JSONObject>, t: Throwable) {}
        })

    }

    /**
     * When Android asks for a rationale, the request waits until the user taps OK on the snackbar;
     * otherwise it is made at once. Both paths use request code 100, which
     * onRequestPermissionsResult matches.
     */
    private fun requestLocationPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {

            Snackbar.make(
                mainLayout,
                getString(R.string.location_access_permission),
                Snackbar.LENGTH_LONG
            )
                .setAction(getString(R.string.ok)) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ), MY_PERMISSIONS_REQUEST_LOCATION
                    )
                }.show()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), MY_PERMISSIONS_REQUEST_LOCATION
            )
        }
    }

    /**
     * A grant for either requested permission, fine at index 0 or coarse at index 1, retries the
     * location lookup. A denial does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            when {
                grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED ->
                    checkForCurrentLocation()
                grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED ->
                    checkForCurrentLocation()
            }
        }
    }

    /**
     * Permission is requested only when neither fine nor coarse location is granted, so coarse
     * alone is enough to go on.
     */
    private fun checkForCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestLocationPermission()
        } else {
            // Uses the cached last location. When it is null nothing happens, and the address
            // stays as it was.
            fusedLocationClient!!.lastLocation
                .addOnSuccessListener(this, OnSuccessListener<Location> { location ->
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        val latitude = location.latitude
                        val longitude = location.longitude
                        mCurrentLatitude = latitude
                        mCurrentLongitude = longitude
                        startServiceViaLatLong(latitude, longitude)
                    }
                })
        }

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    /**
     * Any change in the address or comments field re-evaluates the submit button.
     */
    override fun afterTextChanged(s: Editable) {
        enableSubmitBtn()
    }

    /**
     * Choosing a date chains straight into the time picker, and the date text is written only
     * after a time is set.
     */
    private fun datePicker() {
        if (selectedTimeCal == null)
            selectedTimeCal = Calendar.getInstance()

        // The dialog opens with the day of month advanced by seven from selectedTimeCal.
        // Calendar-style rollover is left to the dialog.
        val datePickerDialog = DatePickerDialog(
            this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                selectedTimeCal!!.set(Calendar.YEAR, year)
                selectedTimeCal!!.set(Calendar.MONTH, monthOfYear)
                selectedTimeCal!!.set(Calendar.DATE, dayOfMonth)
                dateSelect = true
                timePicker()
            }, selectedTimeCal!!.get(Calendar.YEAR), selectedTimeCal!!.get(Calendar.MONTH),
            selectedTimeCal!!.get(Calendar.DAY_OF_MONTH) + 7
        )

        // Past dates cannot be picked; the earliest is the current moment.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis()
        datePickerDialog.setTitle("")
        datePickerDialog.show()
    }

    /**
     * Setting a time fills both display fields from selectedTimeCal, and the date shown then counts
     * as chosen, also when the time field was tapped first. Example: Tuesday 5 March 2024
     * at 14:30 shows "Tue Mar 05, 2024" and "02:30 PM".
     */
    private fun timePicker() {
        val mTimePicker = CustomTimePickerDialog(
            this, TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->
                selectedTimeCal!!.set(Calendar.HOUR_OF_DAY, selectedHour)
                selectedTimeCal!!.set(Calendar.MINUTE, selectedMinute)
                timeSelect = true
                val date = selectedTimeCal!!.getDisplayName(
                    Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()
                ) + " " + SimpleDateFormat("MMM dd, yyyy").format(selectedTimeCal!!.time)
                et_date.setText(date)
                dateSelect = true
                et_time.setText(SimpleDateFormat("hh:mm aa").format(selectedTimeCal!!.time))
            }, 8, 0, false
        )
        // The interval value is handled by CustomTimePickerDialog.
        mTimePicker.setTimeInterval(30)
        mTimePicker.show()
    }

    /**
     * Lazily creates an empty model so callers never receive null. The created model also becomes
     * the one submit reads.
     */
    fun getSelectedCustomerModel(): SearchCustomerResponse.Data {
        if (selectedCustomerModel == null)
            selectedCustomerModel = SearchCustomerResponse.Data()
        return selectedCustomerModel!!
    }


    /**
     * A failure while online is treated as an expired session. Offline, only a short toast is
     * shown.
     */
    override fun onRetrieveMetricsByRegionResponseFailure(error: String) {
        dismissDialog(this)
        if (!AppUtility.isInternetConnected(this))
            Toast.makeText(this, R.string.internet_connection_error_text, Toast.LENGTH_SHORT).show()
        else {
            showAlertSessionExpired()
        }
    }

    /**
     * The alert cannot be cancelled, so the user can only proceed by logging out through
     * performLogoutTask.
     */
    private fun showAlertSessionExpired() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.txt_alert_session_expired))
        builder.setPositiveButton(getString(R.string.ok)) { di, _ ->
            performLogoutTask(this)
            di.dismiss()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Fields are filled only when message is "success" in any case and data has at least one
     * entry; only the first entry is used. Otherwise the metric views keep their layout text.
     */
    override fun setRetrieveMetricsByRegionDataToView(response: MetricsByRegionModel) {
        dismissDialog(this)
        response.apply {
            if (!TextUtils.isEmpty(message) && message.equals("success", true) &&
                data != null && data!!.isNotEmpty()
            ) {
                tvCalls.text = response.data!![0].totalCallLog.toString()
                tvFirstLastCall.text =
                    response.data!![0].memberFirstcall.toString() + " / " + response.data!![0].memberLastcall.toString()
                // The team average passes through round, for example 3.21 shows as 3.3.
                tvTeamAverageCalls.text = round(response.data!![0].averageCallLog.toString())
                tvTeamFirstLastCalls.text =
                    response.data!![0].teamFirstcall.toString() + " / " + response.data!![0].teamLastcall.toString()
                tvMyRanking.text =
                    response.data!![0].rank.toString() + " " + getString(R.string.txt_of) + " " + response.data!![0].totalTeamMember.toString()
            }
        }
    }

    /**
     * The presenter's error text is shown directly.
     */
    override fun onAddCallLogCallResponseFailure(error: String) {
        dismissDialog(this)
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    /**
     * A status other than "error" or "success" only dismisses the wait dialog. Exceptions are
     * logged and swallowed.
     */
    override fun setAddCallLogCallDataToView(response: CommonResponse) {
        dismissDialog(this)
        try {
            when (response.status) {
                "error" -> {
                    Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show()
                }
                "success" -> {
                    //save value to store how many logs user has madeCallLogs so far
                    val callLogs: Int = SharedPreferencesHelper.getInstance(this).getInt("madeCallLogs", 0)
                    // Example: a stored count of 4 becomes 5. A missing key starts from 0, so the
                    // first success stores 1.
                    SharedPreferencesHelper.getInstance(this).setInt("madeCallLogs", callLogs.plus(1))
                    // selectedOrderPos is read before any reset, so a "yes" order still leads to
                    // the branch prompt, and the current address text becomes the delivery
                    // address.
                    showAlertLogAdded(
                        response.message,
                        selectedOrderPos,
                        et_address.text.toString()
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
