/*
 * Shows a holo-style time picker whose minute spinner steps by timeInterval minutes. The spinner
 * holds an index, not a minute. The constructor and updateTime divide minutes by the interval, and
 * onAttachedToWindow relabels the spinner. onClick multiplies the index back before calling the
 * caller's listener.
 */
package com.tortevik.salescall.utils

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.widget.NumberPicker
import android.widget.TimePicker

/**
 * The base dialog gets a null listener and the minute as an index, so minute 10 with interval 5
 * starts the spinner at 2.
 */
class CustomTimePickerDialog(
    context: Context?,
    private val mTimeSetListener: TimePickerDialog.OnTimeSetListener?,
    hourOfDay: Int,
    minute: Int,
    is24HourView: Boolean

) : TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, null, hourOfDay, minute / timeInterval, is24HourView) {

    private var mTimePicker: TimePicker? = null

    /**
     * Needs mTimePicker set by onAttachedToWindow first; minute 30 with interval 5 selects index
     * 6.
     */
    override fun updateTime(hourOfDay: Int, minuteOfHour: Int) {
        mTimePicker!!.currentHour = hourOfDay
        mTimePicker!!.currentMinute = minuteOfHour / timeInterval
    }

    companion object {
        /**
         * Shared by every instance, so changing it also changes how dialogs already built convert
         * minutes.
         */
        var timeInterval = 5
    }

    fun setTimeInterval(timeInterval: Int) {
        Companion.timeInterval = timeInterval
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> cancel()
            DialogInterface.BUTTON_POSITIVE -> {
                var hour: Int = 0
                var minute: Int= 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     hour = mTimePicker?.hour ?: 0
                     minute = mTimePicker?.minute ?: 0
                } else {
                     hour = mTimePicker?.currentHour ?: 0
                     minute = mTimePicker?.currentMinute ?: 0
                }
                // Index 3 with interval 5 reports 15 minutes.
                mTimeSetListener?.onTimeSet(mTimePicker, hour, minute * timeInterval)
            }
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // The picker views are looked up by their ids in the platform's "android" package
            val system = Resources.getSystem()
            mTimePicker = findViewById(system.getIdentifier("timePicker", "id", "android")) as TimePicker

            val mMinuteSpinner = mTimePicker?.findViewById(system.getIdentifier("minute", "id", "android")) as NumberPicker
            mMinuteSpinner.minValue = 0
            // Interval 5 gives indices 0 to 11, labelled 00, 05 ... 55 by the loop below.
            mMinuteSpinner.maxValue = 60 / timeInterval - 1
            val displayedValues = ArrayList<String>()
            var i = 0
            while (i < 60) {
                displayedValues.add(String.format("%02d", i))
                i += timeInterval
            }
            mMinuteSpinner.displayedValues = displayedValues.toTypedArray()
        } catch (e: Exception) {
            // If a lookup fails, mTimePicker may stay null, and onClick then reports 0:00.
            e.printStackTrace()
        }

    }
}
