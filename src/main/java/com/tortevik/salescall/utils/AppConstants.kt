package com.tortevik.salescall.utils

/**
 * AppConstants define the shared constant value
 */
class AppConstants

const val KEY_SUCCESS = "success"
const val KEY_ERROR = "error"

const val APP_SHARED_PREFS = "cooperApp"  //  Name of the shared preferences

/**
 * Splashscreen timeout
 */

const val SPLASH_TIME_OUT = 2000L

/**
 * SignIn screen variables constant
 */
const val ATTR_USER_DATA = "userData"
const val ATTR_USER_TOKEN = "userToken"
const val ATTR_USER_MADE_CALLLOGS = "madeCallLogs"
const val ATTR_USER_CURR_PASS = "currPassword"
const val ATTR_FORGET_PASSWORD = "forgetPassword"
const val ATTR_CHANGE_PASSWORD = "changePassword"
const val ATTR_EMAIL = "email"
const val ATTR_CUSTOMER_NAME="customerName"
const val ATTR_CONTACT="contact"
const val ATTR_CUSTOMER_ID = "customerId"
const val ATTR_DELIVERY_ADDRESS = "deliveryAddress"

//Constant for the search fun
const val ATTR_SEARCH_CALL_LOG = "searchCallLog"

const val ATTR_DIAPLAY_SNACKBAR = "displaySnackbar"
const val API_SUCCESS_STATUS_CODE = 200

//for restoring the selected Language
const val LAST_SELECTED_LANGUAGE = "lastSelectedLanguage"

/**
 * Call Log Screen variables
 */
const val ATTR_DISPLAY_STRING = "MMMM dd, yyyy"
const val ATTR_DATE_STRING = "MMM dd, yyyy"
const val ATTR_TIME_STRING = "hh:mm aa"
const val ATTR_YYYY_MM_DD_T_HH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss"  // 2019-12-11T00:00:00
const val ATTR_METRICS_BY_REGION_DATE_FORMAT = "dd-MMM-yyyy"
const val ATTR_FINAL_DATE_SUBMIT_STRING = "MM-dd-yyyy HH:mm:ss"

const val ATTRIBUTE_KEY_LAT =  "savedLat"
const val ATTRIBUTE_KEY_LNG=  "savedLong"

const val MY_PERMISSIONS_REQUEST_LOCATION = 100
