package com.tortevik.salescall.callback

/**
 * Buttons of [com.tortevik.salescall.fragment.DialogFragment]; OK hands on up to three field values.
 */
interface DialogBtnCallback {
    fun okBtnClicked(value1: String?, value2: String?, value3: String?)
    fun cancelBtnClicked()
}
