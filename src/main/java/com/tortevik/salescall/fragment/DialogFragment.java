/*
 * One dialog fragment serves four forms from a single layout: forgot password, change password,
 * reset password and call-log search. Only the section for the chosen DIALOG_TYPE is shown.
 * onCreateView binds the shared OK and Cancel buttons plus that section's fields. onClick
 * validates them with toasts, and once they pass, okBtnEndProcess checks connectivity, passes up
 * to three strings to the DialogBtnCallback and dismisses. The search form's date fields open date
 * pickers that write formatted dates back into them.
 */
package com.tortevik.salescall.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevik.salescall.R;
import com.tortevik.salescall.callback.DialogBtnCallback;
import com.tortevik.salescall.utils.AppUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    /**
     * The type given at construction decides which section is visible, which fields get bound and
     * which validation branch runs on OK.
     */
    public enum DIALOG_TYPE {
        FORGET_PASSWORD,
        CHANGE_PASSWORD,
        RESET_PASSWORD,
        SEARCH_CALL_LOG
    }

    private Activity mActivity;

    private String oldPassword;

    private DialogBtnCallback dialogBtnCallback;

    private DIALOG_TYPE dialogType;

    private TextView mOkBtn;
    private TextView mCancelBtn;

    private LinearLayout mForgetPasswordLayout;
    private LinearLayout mChangePasswordLayout;
    private LinearLayout mSearchCallLog;
    private LinearLayout mResetPasswordLayout;


    private EditText mFP_emai;

    private EditText mCP_new;
    private EditText mCP_old;

    private EditText mRP_otp;
    private EditText mRP_new;
    private EditText mRP_confirm;

    private EditText mSearchSalesmanName;
    private EditText mSearchFromDate;
    private EditText mSearchToDate;

    /**
     * Shared by both date pickers, so after a from-date is picked the to-date picker opens on that
     * same day, and the reverse.
     */
    private Calendar selectedTimeCal = Calendar.getInstance();
    boolean dateSelect1 = false;
    boolean dateSelect2 = false;

    /**
     * SimpleDateFormat pattern for the search dates: two-digit day, abbreviated month name in the
     * default locale, four-digit year.
     */
    private String ATTR_DATE_STRING = "dd-MMM-yyyy";

    /**
     * oldPass is needed only for CHANGE_PASSWORD: it is the stored hash of the password, which the
     * typed old password must match.
     */
    public DialogFragment(Activity mActivity, DIALOG_TYPE dialogType, DialogBtnCallback dialogBtnCallback, String oldPass, boolean isCancelable){
        this.dialogType = dialogType;
        setCancelable(isCancelable);
        this.oldPassword = oldPass;
        this.mActivity = mActivity;
        this.dialogBtnCallback = dialogBtnCallback;
    }

    /**
     * Used by the framework alone, when it rebuilds a showing dialog after rotation or a restored
     * process. Type and callback are lost then, so onCreate closes that dialog.
     */
    public DialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialogBtnCallback == null) {
            dismiss();
        }
    }

    /**
     * TextUtils.isEmpty tests only for zero length, so a field holding just spaces counts as
     * filled.
     */
    private boolean checkForEmpty(EditText text) {
        return TextUtils.isEmpty(getTextValue(text));
    }

    private String getTextValue(EditText text) {
        return text.getText().toString();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_password, container, false);

        mOkBtn = v.findViewById(R.id.dialogPositiveButton);
        mCancelBtn = v.findViewById(R.id.dialogNegativeButton);

        mForgetPasswordLayout = v.findViewById(R.id.layout_forget_password);
        mChangePasswordLayout = v.findViewById(R.id.layout_change_password);
        mSearchCallLog = v.findViewById(R.id.layout_search_call_log);
        mResetPasswordLayout = v.findViewById(R.id.layout_reset_password);

        // Only the matching section is made visible and only its fields are looked up. The fields
        // of every other section stay null, which is why each onClick branch reads only its own
        // type's fields.
        if(DIALOG_TYPE.FORGET_PASSWORD == dialogType){
            mForgetPasswordLayout.setVisibility(LinearLayout.VISIBLE);
            peformForgetPasswordStuff(v);
        } else if(DIALOG_TYPE.RESET_PASSWORD == dialogType){
            mResetPasswordLayout.setVisibility(LinearLayout.VISIBLE);
            performResetPasswordStuff(v);
        } else if (DIALOG_TYPE.CHANGE_PASSWORD == dialogType){
            mChangePasswordLayout.setVisibility(LinearLayout.VISIBLE);
            performChangePasswordStuff(v);
        } else if (DIALOG_TYPE.SEARCH_CALL_LOG == dialogType ){
            mSearchCallLog.setVisibility(LinearLayout.VISIBLE);
            performSearchCallLog(v);
        }

        // Both buttons route to this fragment's onClick, which tells them apart by reference.
        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        return v;
    }

    public void okBtnEndProcess(String value1, String value2, String value3){
        // When offline, the method returns without dismissing, so the typed values remain and the
        // user can press OK again.
        AppUtility.hideKeyboard(mActivity);

        if(!AppUtility.isInternetConnected(mActivity)){
            Toast.makeText(mActivity, R.string.internet_connection_error_text, Toast.LENGTH_SHORT).show();
            return;
        }

        // Argument order by type: FORGET_PASSWORD sends email, "", "". CHANGE_PASSWORD sends old,
        // new, "". RESET_PASSWORD sends otp, new, confirm. SEARCH_CALL_LOG sends name, from-date,
        // to-date. The callback runs before dismiss.
        dialogBtnCallback.okBtnClicked(value1, value2, value3);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if(view ==  mOkBtn){

            // Within each branch the checks run in order. The first failing one shows its toast
            // and stops, leaving the dialog open.
            if(DIALOG_TYPE.FORGET_PASSWORD == dialogType){
                if(checkForEmpty(mFP_emai)){
                    Toast.makeText(mActivity, R.string.txt_enter_email_id,Toast.LENGTH_SHORT).show();
                } else if (!AppUtility.isValidEmaillId(getTextValue(mFP_emai))){
                    Toast.makeText(mActivity, R.string.txt_enter_valid_email_id,Toast.LENGTH_SHORT).show();
                } else {
                    okBtnEndProcess(getTextValue(mFP_emai), "","");
                }

            } else if (DIALOG_TYPE.CHANGE_PASSWORD == dialogType){
                if(checkForEmpty(mCP_old)){
                    Toast.makeText(mActivity, R.string.txt_enter_old_pass,Toast.LENGTH_SHORT).show();
                } else if(!AppUtility.isSamePassword(getTextValue(mCP_old), oldPassword)){
                    Toast.makeText(mActivity, R.string.txt_enter_valid_old_pass,Toast.LENGTH_SHORT).show();
                } else if (checkForEmpty(mCP_new)){
                    Toast.makeText(mActivity, R.string.txt_enter_new_pass,Toast.LENGTH_SHORT).show();
                } else {
                    okBtnEndProcess(getTextValue(mCP_old), getTextValue(mCP_new),"");
                }

            } else if (DIALOG_TYPE.RESET_PASSWORD == dialogType){
                if(checkForEmpty(mRP_otp)){
                    Toast.makeText(mActivity, R.string.txt_enter_otp,Toast.LENGTH_SHORT).show();
                }else if (checkForEmpty(mRP_new)){
                    Toast. makeText(mActivity, R.string.txt_enter_new_pass,Toast.LENGTH_SHORT).show();
                } else if (checkForEmpty(mRP_confirm)){
                    Toast. makeText(mActivity, R.string.txt_enter_confirm_pass,Toast.LENGTH_SHORT).show();
                } else if (!getTextValue(mRP_new).equals(getTextValue(mRP_confirm))){
                    Toast.makeText(mActivity, R.string.txt_error_new_and_confirm_password,Toast.LENGTH_SHORT).show();
                } else{
                    okBtnEndProcess(getTextValue(mRP_otp), getTextValue(mRP_new), getTextValue(mRP_confirm));
                }

            } else if (DIALOG_TYPE.SEARCH_CALL_LOG == dialogType){
                // With all three fields blank, OK just closes the dialog without calling the
                // callback. If any one is filled, the search is submitted with blanks as empty
                // strings; a name "X" alone gives okBtnEndProcess("X", "", "").
                if(checkForEmpty(mSearchSalesmanName) && checkForEmpty(mSearchFromDate) && checkForEmpty(mSearchToDate) ){
                    dismiss(); } else {
                    okBtnEndProcess(getTextValue(mSearchSalesmanName), getTextValue(mSearchFromDate),getTextValue(mSearchToDate));}
            }




        } else if(view == mCancelBtn){
            // Cancel notifies the callback before closing, and it does not check connectivity.
            dialogBtnCallback.cancelBtnClicked();
            AppUtility.hideKeyboard(mActivity);
            dismiss();
        } else if (view == mSearchFromDate){
            datePicker();
        } else if (view == mSearchToDate){
            datePicker2();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hiding the keyboard here also covers dismissals that bypass the buttons, such as back
        // press when the dialog is cancelable.
        AppUtility.hideKeyboard(mActivity);
    }

    public void datePicker(){
        if (selectedTimeCal==null) {
            selectedTimeCal = Calendar.getInstance();
        }
        // The picker opens on selectedTimeCal's date. DatePickerDialog and Calendar.MONTH are both
        // zero-based, so the month passes through without an offset.
        DatePickerDialog datepickerdialog = new DatePickerDialog(mActivity, new
                DatePickerDialog.
                        OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        selectedTimeCal.set(Calendar.YEAR, year);
                        selectedTimeCal.set(Calendar.MONTH, month);
                        selectedTimeCal.set(Calendar
                                .DATE, dayOfMonth);
                        dateSelect1 = true;
                        // The calendar is updated before formatting, so the text and the next
                        // picker's starting date agree.
                        mSearchFromDate.setText(new SimpleDateFormat(ATTR_DATE_STRING).format(selectedTimeCal.getTime()));
                    }
                }, selectedTimeCal.get(Calendar
                .YEAR),
                selectedTimeCal.get(Calendar.MONTH),
                selectedTimeCal.get(Calendar.DATE));

        datepickerdialog.show();
    }

    /**
     * Mirrors datePicker for the to-date field and sets dateSelect2. Both write into the same
     * calendar.
     */
    public void datePicker2(){
        if (selectedTimeCal==null) {
            selectedTimeCal = Calendar.getInstance();
        }
        DatePickerDialog datepickerdialog = new DatePickerDialog(mActivity, new DatePickerDialog.
                OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                selectedTimeCal.set(Calendar.YEAR, year);
                selectedTimeCal.set(Calendar.MONTH, month);
                selectedTimeCal.set(Calendar.DATE, dayOfMonth);
                dateSelect2 = true;
                mSearchToDate.setText(new SimpleDateFormat(ATTR_DATE_STRING).format(selectedTimeCal.getTime()));
            }
        }, selectedTimeCal.get(Calendar.YEAR),
                selectedTimeCal.get(Calendar.MONTH),
                selectedTimeCal.get(Calendar.DATE));

        datepickerdialog.show();
    }

    /**
     * Binds only the change-password inputs, which onClick reads in the CHANGE_PASSWORD branch.
     */
    private void performChangePasswordStuff(View v) {
        mCP_old = v.findViewById(R.id.et_cp_old);
        mCP_new = v.findViewById(R.id.et_cp_new);
    }

    /**
     * Binds the reset-password inputs. All three are later passed to the callback.
     */
    private void performResetPasswordStuff(View v) {
        mRP_otp = v.findViewById(R.id.et_rp_opt);
        mRP_new = v.findViewById(R.id.et_rp_np);
        mRP_confirm = v.findViewById(R.id.et_rp_cnp);
    }

    private void performSearchCallLog(View v) {
        mSearchSalesmanName = v.findViewById(R.id.et_search_sn);
        mSearchFromDate = v.findViewById(R.id.et_search_from_date);
        mSearchToDate =v.findViewById(R.id.et_search_to_date);
        // Registering this fragment as click listener sends taps on the date fields to onClick,
        // which opens the matching picker.
        mSearchFromDate.setOnClickListener(this);
        mSearchToDate.setOnClickListener(this);
    }

    /**
     * Binds the single email field read by the FORGET_PASSWORD branch.
     */
    private void peformForgetPasswordStuff(View v) {
        mFP_emai = v.findViewById(R.id.et_fp_email);
    }
}
