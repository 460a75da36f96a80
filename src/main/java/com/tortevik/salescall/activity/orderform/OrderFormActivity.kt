/*
 * Runs an order-entry screen that pre-fills customer fields from the launching intent, asks the
 * presenter for the user's branch list, and gathers branch, duration, pickup or delivery choice,
 * date, time and free-text fields. Every listener that changes an input calls enableSubmitBtn,
 * which re-runs checkForFormFilledInfo so the submit button is enabled only while the required
 * values are non-empty. Submitting runs checkValidation on the phone numbers, shows a progress
 * dialog and passes every value to presenter.createOrder. The presenter answers through the
 * OrderFormInterface.View callbacks, which dismiss that dialog. A location button turns the
 * device's last known position into an address through a remote lookup, falls back to the platform
 * Geocoder, and writes the result into the delivery address field.
 */
package com.tortevik.salescall.activity.orderform

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.tortevik.salescall.BaseActivity
import com.tortevik.salescall.R
import com.tortevik.salescall.adapter.BranchListAdapter
import com.tortevik.salescall.adapter.CustomerAutoCompleteAdapter
import com.tortevik.salescall.model.BranchListResponse
import com.tortevik.salescall.model.CreateOrderResponse
import com.tortevik.salescall.model.SearchCustomerResponse
import com.tortevik.salescall.model.UserDataResponse
import com.tortevik.salescall.utils.CustomTimePickerDialog
import com.tortevik.salescall.utils.SharedPreferencesHelper
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_order_form.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is both the presenter's view and a TextWatcher on most inputs, so typing in a
 * watched field re-evaluates whether the submit button is enabled.
 */
class OrderFormActivity : BaseActivity(), OrderFormInterface.View, TextWatcher {
    /**
     * The presenter keeps this activity as its view, and its asynchronous results come back
     * through the override callbacks below.
     */
    private val presenter = OrderFormPresenter(this)
    /**
     * A single calendar is shared by the date picker and the time picker, so the delivery date and
     * time end up in one value; it starts at the current moment.
     */
    private var selectedTimeCal = Calendar.getInstance()
    /**
     * Pattern for the date shown to the user; timePicker puts a short weekday name in front of it.
     */
    private val ATTR_DATE_STRING = "MMM dd, yyyy"
    /**
     * Numeric month-day-year pattern used only for deliveryDate, the value that is sent, which is
     * separate from the text shown in edtDeliveryDate.
     */
    private val ATTR_DATE_TOBE_SUBMITTED = "MM-dd-yyyy"
    /**
     * Twelve-hour pattern with an AM/PM marker, so hour 14, minute 30 formats as "02:30 PM".
     */
    private val ATTR_TIME_STRING = "hh:mm aa"

    /**
     * The three branch values stay empty until a real branch is picked (spinner position above 0);
     * branchId and branchEmail must both be non-empty to enable submit.
     */
    private var branchId = ""
    private var branchName = ""
    private var branchEmail = ""
    private var timeSelect = false
    private var dateSelect = false
    var customerItemSelect = false
    var contactItemSelect = false
    /**
     * Empty while the duration spinner sits on its first entry; otherwise it holds the displayed
     * entry text.
     */
    private var duration = ""
    /**
     * Holds the localized label of the checked radio button, or empty when neither is checked.
     */
    private var pickupOrDelivery = ""
    private var customerAutoCompleteAdapter: CustomerAutoCompleteAdapter? = null
    /**
     * Set only when a suggestion is clicked; the name watcher compares the typed text with its
     * customerName.
     */
    private var selectedCustomerModel: SearchCustomerResponse.Data? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Last resolved address text, with every "Unnamed Road," removed before it is shown.
     */
    private var currentLocation = ""
    /**
     * True from a suggestion click until the name field is emptied or no longer matches the chosen
     * customer's name.
     */
    private var isCustItemChoosed = false
    /**
     * Empty until the time picker is confirmed, then formatted with ATTR_DATE_TOBE_SUBMITTED.
     */
    private var deliveryDate = ""

    /**
     * These four hold the intent extras read in onCreate; a missing extra becomes an empty string.
     */
    private var contact = ""
    private var customerName = ""
    private var customerId = ""
    private var deliveryAddress = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_form)
        // If any link in this chain is null, the branch request receives the text "null", because
        // toString on a null receiver returns that text.
        val userData = UserDataResponse.getUserData(this)

        // The request is asynchronous, and the branch spinner is filled later in
        // setBranchListDataToView.
        presenter.getBranchList(this, userData?.userData?.email.toString())

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        customerName = intent?.extras?.getString("customerName").orEmpty()
        customerId = intent?.extras?.getString("customerId").orEmpty()
        contact = intent?.extras?.getString("contact").orEmpty()
        deliveryAddress = intent?.extras?.getString("deliveryAddress").orEmpty()


        // These setText calls run before the watchers are added below, so they do not trigger
        // enableSubmitBtn; the explicit call after them covers that.
        edtCustomerNumber.setText(customerId)

        autoEtCustName.setText(customerName)

        etContact.setText(contact)
        edtDeliveryAddress.setText(deliveryAddress)

        
        // This runs after the name field is pre-filled, so the prefill does not reach the
        // auto-complete watcher and isCustItemChoosed stays false.
        manageAutoCompleteEditext()
        
        // Not focusable, so a tap opens the picker instead of the keyboard; timePicker is the only
        // code that fills these two fields.
        edtDeliveryDate.setFocusableInTouchMode(false)
        edtDeliveryDate.setFocusable(false)
        
        edtDeliveryTime.setFocusableInTouchMode(false)
        edtDeliveryTime.setFocusable(false)

        // The first evaluation happens after the prefill; branch, duration and pickup or delivery
        // are still empty, so the button starts disabled.
        enableSubmitBtn()
        setSupportActionBar(toolbarOrderForm)
        
        tvcancel.setOnClickListener {
            onBackPressed()
        }

        edtDeliveryDate.setOnClickListener {
            datePicker()
        }

        edtDeliveryTime.setOnClickListener {
            timePicker()
        }

        ivCurrentLoc.setOnClickListener {
            checkForCurrentLocation()
        }

        tvSubmitOrderForm.setOnClickListener {
            // Only phone lengths are checked here, because the required fields are already
            // guaranteed by the button being enabled.
            if (checkValidation()) {
                // This progress dialog is dismissed in both onCreateOrderResponseFailure and
                // setCreateOrderDataToView.
                showDialog(this@OrderFormActivity)
                // Phone fields are sent with their formatting characters stripped, the date is
                // sent in the numeric submit pattern rather than as the displayed text, and the
                // time is sent as the displayed "hh:mm aa" text.
                presenter.createOrder(
                    this@OrderFormActivity,
                    branchId,
                    branchName,
                    branchEmail,
                    getTextFromEdittext(edtCustomerNumber),
                    getTextFromEdittext(autoEtCustName),
                    getTextFromEdittext(etContact),
                    PhoneNumberUtils.normalizeNumber(getTextFromEdittext(edtOrderedByPhone)),
                    pickupOrDelivery,
                    getTextFromEdittext(edtSiteContactName),
                    PhoneNumberUtils.normalizeNumber(getTextFromEdittext(edtSiteContactPhone)),
                    deliveryDate,
                    getTextFromEdittext(edtDeliveryTime),
                    getTextFromEdittext(edtDeliveryAddress),
                    getTextFromEdittext(edtEquipment),
                    getTextFromEdittext(edtAccessories),
                    duration,
                    getTextFromEdittext(edtPo),
                    getTextFromEdittext(edtRateQuoted),
                    getTextFromEdittext(edtDelPuRate),
                    getTextFromEdittext(edtNotes)
                )
            }
        }

        setDurationSpinner()
        setDeliveryOptionRadioButton()

        // Phone fields and notes are not watched, because they do not affect enablement; the name
        // field now has two watchers, this one and the auto-complete one.
        autoEtCustName.addTextChangedListener(this)
        edtCustomerNumber.addTextChangedListener(this)
        etContact.addTextChangedListener(this)
        edtSiteContactName.addTextChangedListener(this)
        edtDeliveryDate.addTextChangedListener(this)
        edtDeliveryTime.addTextChangedListener(this)
        edtDeliveryAddress.addTextChangedListener(this)
        edtEquipment.addTextChangedListener(this)
        edtAccessories.addTextChangedListener(this)
        edtPo.addTextChangedListener(this)
        edtRateQuoted.addTextChangedListener(this)
        edtDelPuRate.addTextChangedListener(this)

        // On API 21 and later the US formatter inserts punctuation, so ten digits 5551234567
        // become "(555) 123-4567", which is 14 characters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // room for the formatting characters added by the US phone formatter
            edtOrderedByPhone.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(14)))
            edtSiteContactPhone.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(14)))

            edtOrderedByPhone.addTextChangedListener(PhoneNumberFormattingTextWatcher("US"))
            edtSiteContactPhone.addTextChangedListener(PhoneNumberFormattingTextWatcher("US"))
        } else {
            // Below API 21 there is no formatter, so the fields hold raw digits capped at ten.
            edtOrderedByPhone.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(10)))
            edtSiteContactPhone.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(10)))
        }
    }


    /**
     * The phone fields are optional: an empty value passes, 1 to 9 digits fail, and 10 or more
     * pass. The ordered-by phone is checked first, and only the first failure shows a snackbar.
     */
    private fun checkValidation(): Boolean {
        var orderBy = ""
        var sitePhone = ""
        // PhoneNumberUtils.normalizeNumber exists from API 21, so older versions compare the raw
        // text; for example, "(555) 123-45" normalizes to 8 digits and is rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            orderBy = PhoneNumberUtils.normalizeNumber(getTextFromEdittext(edtOrderedByPhone))
            sitePhone = PhoneNumberUtils.normalizeNumber(getTextFromEdittext(edtSiteContactPhone))
        } else {
            orderBy = getTextFromEdittext(edtOrderedByPhone)
            sitePhone = getTextFromEdittext(edtSiteContactPhone)
        }
        if ((orderBy.length > 0) && (orderBy.length < 10)) {
            val snack = Snackbar.make(
                rootLayout,
                getString(R.string.enter_valid_order_by_phone),
                Snackbar.LENGTH_LONG
            )
            snack.show()
            return false
        } else if ((sitePhone.length > 0) && (sitePhone.length < 10)) {
            val snack = Snackbar.make(
                rootLayout,
                getString(R.string.enter_valid_site_contact),
                Snackbar.LENGTH_LONG
            )
            snack.show()

            return false
        }
        return true
    }

    /**
     * A failed branch list leaves the spinner empty, so branchId stays empty and submit stays
     * disabled.
     */
    override fun onBranchListResponseFailure(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    override fun setBranchListDataToView(response: BranchListResponse) {
        // The response list is changed in place; the placeholder at index 0 has empty fields and
        // the "please choose" label, so position 0 means no branch.
        val dataList = response.data as MutableList<BranchListResponse.Data>
        dataList.add(0, BranchListResponse.Data("", "", getString(R.string.txt_please_choose), 0))
        val adapter = BranchListAdapter(
            this,
            R.layout.spinner_item_order_region_item, dataList
        )
        spinnerBranch.adapter = adapter
        // The spinner also reports its first position after the adapter is set, which clears the
        // branch values and re-evaluates the button.
        spinnerBranch.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    branchName = ""
                    branchId = ""
                    branchEmail = ""
                } else {
                    val data = parent?.getItemAtPosition(position) as BranchListResponse.Data
                    branchName = data.name.toString()
                    branchId = data.id.toString()
                    branchEmail = data.email.toString()
                }
                enableSubmitBtn()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * The first entry of the duration array acts as a placeholder that leaves duration empty.
     */
    private fun setDurationSpinner() {
        val stringArray = resources.getStringArray(R.array.array_order_duration)
        val adapter = ArrayAdapter(
            this,
            R.layout.spinner_item_order_duration_item, stringArray
        )

        spinnerDuration.adapter = adapter
        // Position 0 is selected without animation before the listener is attached.
        spinnerDuration.setSelection(0, false)

        spinnerDuration.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    duration = ""
                } else {
                    duration = parent?.getItemAtPosition(position).toString()
                }
                enableSubmitBtn()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Maps the checked radio id to its localized label; any other id, such as a cleared group,
     * gives an empty string and disables submit.
     */
    private fun setDeliveryOptionRadioButton() {
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            pickupOrDelivery = if (checkedId == R.id.radioDelivery) {
                getString(R.string.txt_delivery)
            } else if (checkedId == R.id.radioPickUp) {
                getString(R.string.txt_pickup)
            } else {
                ""
            }
            enableSubmitBtn()
        }
    }

    /**
     * Closes the progress dialog opened on submit before showing the error.
     */
    override fun onCreateOrderResponseFailure(error: String) {
        dismissDialog(this)
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    /**
     * On success the server's message is shown, and confirming it leaves the screen.
     */
    override fun setCreateOrderDataToView(response: CreateOrderResponse) {
        dismissDialog(this)
        showAlertCreateOrder(response.message.toString())
    }

    private fun showAlertCreateOrder(message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        builder.setMessage(message)

        // onBackPressed closes the activity, so the order form is not left open after a successful
        // submit.
        builder.setPositiveButton(getString(R.string.ok)) { dialog, id ->
            onBackPressed()
            dialog?.dismiss()
        }
        builder.show()
    }


    /**
     * The adapter starts with an empty list; suggestions appear once at least two characters are
     * typed, as set by threshold.
     */
    private fun manageAutoCompleteEditext() {
        customerAutoCompleteAdapter = CustomerAutoCompleteAdapter(
            this,
            R.layout.spinner_item_order_region_item, ArrayList()
        )
        autoEtCustName.threshold = 2
        autoEtCustName.setAdapter(customerAutoCompleteAdapter)
        autoEtCustName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            // Clears the chosen-customer flag when the field is emptied or drifts from the chosen
            // name, for example when one character is added after picking a suggestion.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().length == 0) {
                    isCustItemChoosed = false
                } else if ((selectedCustomerModel != null) && (!TextUtils.equals(
                        getTextFromEdittext(autoEtCustName),
                        selectedCustomerModel!!.customerName
                    ))
                ) {
                    isCustItemChoosed = false
                }
            }
        })
        // On a click the model and both flags are set before setText, so the watcher sees text
        // equal to the chosen name and leaves isCustItemChoosed true; the customer number field is
        // filled from the same model.
        autoEtCustName.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, position, id ->
                selectedCustomerModel = customerAutoCompleteAdapter!!.getItem(position)
                customerItemSelect = true
                isCustItemChoosed = true
                autoEtCustName.setText(selectedCustomerModel?.customerName)
                edtCustomerNumber.setText(selectedCustomerModel?.customerIdNumber)
            }
    }

    /**
     * Creates an empty Data the first time it is called with no selection, so after this call the
     * field is never null.
     */
    fun getSelectedCustomerModel(): SearchCustomerResponse.Data? {
        if (selectedCustomerModel == null) selectedCustomerModel = SearchCustomerResponse.Data()
        return selectedCustomerModel
    }

    /**
     * The day first shown is one day after the calendar's current weekday, moved past the weekend:
     * Friday adds 3 and Saturday adds 2 (both reach Monday), and every other day adds 1. If a date
     * was already picked, the offset is counted from that date.
     */
    private fun datePicker() {
        var daysToAdd = 1
        if (selectedTimeCal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            daysToAdd = 3
        } else if (selectedTimeCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            daysToAdd = 2
        }
        if (selectedTimeCal == null) selectedTimeCal = Calendar.getInstance()

        // Picking a date only updates the shared calendar and opens the time picker at once; the
        // text fields change only after a time is confirmed.
        val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, day ->
            selectedTimeCal.set(Calendar.YEAR, year)
            selectedTimeCal.set(Calendar.MONTH, month)
            selectedTimeCal.set(Calendar.DAY_OF_MONTH, day)
            dateSelect = true
            timePicker()
        }, selectedTimeCal.get(Calendar.YEAR), selectedTimeCal.get(Calendar.MONTH),
            selectedTimeCal.get(Calendar.DAY_OF_MONTH) + daysToAdd
        )
        val datePicker = dialog.datePicker
        // Days before today cannot be picked.
        datePicker.minDate = System.currentTimeMillis()
        dialog.setTitle("")
        dialog.show()
    }

    /**
     * Opens at 8:00 in 12-hour mode. Opened straight from the time field, it uses whatever date
     * the calendar holds (today at first) and still rewrites both the date text and deliveryDate.
     */
    private fun timePicker() {
        val dialog = CustomTimePickerDialog(
            this, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                selectedTimeCal.set(Calendar.HOUR_OF_DAY, hourOfDay)
                selectedTimeCal.set(Calendar.MINUTE, minute)
                timeSelect = true
                val selectedDay = selectedTimeCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                deliveryDate = SimpleDateFormat(ATTR_DATE_TOBE_SUBMITTED).format(selectedTimeCal.time)
                // The shown date is the short weekday name, a space, then the ATTR_DATE_STRING
                // text.
                edtDeliveryDate.setText(selectedDay + " " + SimpleDateFormat(ATTR_DATE_STRING)
                    .format(selectedTimeCal.time))
                edtDeliveryTime.setText(SimpleDateFormat(ATTR_TIME_STRING).format(selectedTimeCal.time))
                enableSubmitBtn()
            }, 8, 0, false
        )
        dialog.setTimeInterval(30)
        dialog.show()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Every watched field re-runs the enablement check after each edit.
     */
    override fun afterTextChanged(s: Editable?) {
        enableSubmitBtn()
    }

    /**
     * Enabled state and background are switched together, so the look always matches clickability.
     */
    private fun enableSubmitBtn() {
        val setSubmitBtnEnabled: Boolean = checkForFormFilledInfo()
        tvSubmitOrderForm.isEnabled = setSubmitBtnEnabled
        tvSubmitOrderForm.setBackgroundResource(if (setSubmitBtnEnabled) R.drawable.app_submit_button_selector else R.drawable.app_button_default_unclickable)
    }

    /**
     * Required: customer name, contact, site contact name, delivery date text, address, equipment,
     * pickup or delivery, branch id and email, and duration. Customer number, time, accessories,
     * PO and rates may be empty, although the time is filled together with the date.
     */
    private fun checkForFormFilledInfo(): Boolean {
        return !TextUtils.isEmpty(getTextFromEdittext(autoEtCustName)) && !TextUtils.isEmpty(
            getTextFromEdittext(etContact)
        ) && !TextUtils.isEmpty(getTextFromEdittext(edtSiteContactName)) && !TextUtils.isEmpty(
            getTextFromEdittext(edtDeliveryDate)
        ) && !TextUtils.isEmpty(getTextFromEdittext(edtDeliveryAddress)) && !TextUtils.isEmpty(
            getTextFromEdittext(edtEquipment)
        ) && !TextUtils.isEmpty(pickupOrDelivery) && !TextUtils.isEmpty(branchId) && !TextUtils.isEmpty(
            branchEmail
        ) && !TextUtils.isEmpty(duration)
    }

    /**
     * Request code passed with the permission request to identify it.
     */
    private val MY_PERMISSIONS_REQUEST_LOCATION = 100
    private fun checkForCurrentLocation() {
        // Either fine or coarse permission is enough; the request runs only when both are missing.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestLocationPermission()
        } else {
            // lastLocation can be null when the device has no cached fix, and in that case nothing
            // changes.
            fusedLocationClient?.lastLocation?.addOnSuccessListener(this) { location: Location? ->
                if (location != null) {
                    val latitude: Double = location.getLatitude()
                    val longitude: Double = location.getLongitude()
                    startServiceViaLatLong(latitude, longitude)
                }
            }

        }
    }

    private fun requestLocationPermission() {
        // When the user has denied the permission before, a snackbar explains why, and its OK
        // action asks for both permissions.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            val snack = Snackbar.make(
                rootLayout,
                getString(R.string.location_access_permission),
                Snackbar.LENGTH_LONG
            ).setAction(
                getString(R.string.ok),
                View.OnClickListener {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        MY_PERMISSIONS_REQUEST_LOCATION
                    )
                })
            snack.show()

        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                MY_PERMISSIONS_REQUEST_LOCATION
            )
        }
    }

    /**
     * Coordinates read back from saved preferences when the remote lookup fails and no position is
     * known.
     */
    private var mCurrentLatitude = 0.0
    private var mCurrentLongitude = 0.0
    fun startServiceViaLatLong(latitude: Double, longitude: Double) {
        // Coordinates are sent as one "lat,long" string, for example "12.5,77.25".
        val latlongAddress = "$latitude,$longitude"
        APIGatewayServiceImpl.apiGatewayService.getAddressFromLatLong(
            latlongAddress
        ).enqueue(object : Callback<JSONObject> {
            override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                // Expects a JSON object with a "results" array and uses the first element's
                // "formatted_address". A null body becomes the text "null", and a parse error or
                // an empty array throws, so the code goes to the catch branch.
                try {
                    val addressResponse = JSONObject("${response.body()}")
                    val results = addressResponse.getJSONArray("results")
                    val firstResult = results.getJSONObject(0)
                    currentLocation = firstResult.getString("formatted_address")
                    // The pattern matches the literal text wherever it occurs, and each match is
                    // removed.
                    currentLocation = currentLocation.replace("Unnamed Road,".toRegex(), "")
                    displayAddressOutput()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // fall back to the device geocoder, using the last saved position when none is known
                    if (latitude == 0.0 && longitude == 0.0) {
                        mCurrentLatitude =
                            SharedPreferencesHelper.getInstance(this@OrderFormActivity).getLat(
                                "savedLat",
                                ""
                            ).toDouble()
                        mCurrentLongitude =
                            SharedPreferencesHelper.getInstance(this@OrderFormActivity).getLng(
                                "savedLong",
                                ""
                            ).toDouble()
                        Log.e("MAP", "GETDATA")
                        getLocationGeoCode(mCurrentLatitude, mCurrentLongitude)
                    } else {
                        // Only a pair with both values non-zero is saved; a pair such as 0.0,5.0
                        // is geocoded but not stored.
                        if (latitude != 0.0 && longitude != 0.0) {
                            SharedPreferencesHelper.getInstance(this@OrderFormActivity)
                                .setLat("savedLat", "" + latitude)
                            SharedPreferencesHelper.getInstance(this@OrderFormActivity)
                                .setLng("savedLong", "" + longitude)
                        }
                        getLocationGeoCode(latitude, longitude)
                        Log.e("MAP", "SETDATA")
                    }
                }
            }

            // A network failure leaves the delivery address unchanged.
            override fun onFailure(call: Call<JSONObject>, t: Throwable) {
            }
        })
    }

    /**
     * Setting the address text triggers the activity's watcher, so the submit button is
     * re-evaluated.
     */
    protected fun displayAddressOutput() {
        try {
            edtDeliveryAddress.setText(currentLocation)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getLocationGeoCode(lati: Double, longi: Double) {
        var fetchedAddress = ""
        val gcd = Geocoder(this, Locale.getDefault())
        var addresses: List<Address>? = null
        try {
            // At most one result is requested; if the lookup throws, addresses stays null.
            addresses = gcd.getFromLocation(lati, longi, 1)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        try {
            // A null or empty result throws here, and the method returns without touching the
            // address field.
            fetchedAddress = addresses!![0].getAddressLine(0)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return
        }

        currentLocation = fetchedAddress
        currentLocation = currentLocation.replace("Unnamed Road,".toRegex(), "")
        displayAddressOutput()
    }
}
