/*
 * Builds date and date-time picker dialogs from two layout resources, each with cancel and OK
 * buttons and closed by touching outside. The TextView variants read the pickers on OK, build a
 * date string and pass it through DateTimeUtils before setting the text. The listener variant
 * leaves reading the pickers to the caller. Every method casts the Context to Activity to get its
 * inflater, so any other Context throws ClassCastException.
 */
package com.tallelin.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tallelin.ding.R;

/**
 * 用于创建时间选择的对话框。（时分）
 * 
 */
public class TimePickerUtils {

	/**
	 * 创建dateTimePicker
	 * 
	 * @param context
	 * @return
	 */
	public static DatePicker getDatePicker(Context context) {
		// The inflated view is never attached to a parent or dialog, so the returned DatePicker is
		// detached.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View dateView = inflater.inflate(R.layout.util_timepicker_dialog_datetime, null);
		DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.dialog_datetime_dp);
		return datePicker;
	}

	/**
	 * 创建时间选择
	 * 
	 * @param context
	 * @param textview
	 * @return
	 */
	public static Dialog createDateTimeDialog(Context context, final TextView textview) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View dateView = inflater.inflate(R.layout.util_timepicker_dialog_datetime, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("时间");
		builder.setView(dateView);
		builder.setNegativeButton(R.string.cancel, null);
		final DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.dialog_datetime_dp);
		final TimePicker timePicker = (TimePicker) dateView.findViewById(R.id.dialog_datetime_tp);
		timePicker.setIs24HourView(true);
		builder.setPositiveButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker months are zero-based, hence the +1. Fields are not zero-padded, so
				// month index 2, day 5 and time 9:07 give "-3-5 9:7:00". Lenient parsing accepts
				// this and reformats it as "-03-05 09:07:00".
				textview.setText(DateTimeUtils.getDateTimeString(datePicker.getYear() + "-" + (datePicker.getMonth() + 1)
						+ "-" + datePicker.getDayOfMonth() + " " + timePicker.getCurrentHour() +
						":" + timePicker.getCurrentMinute() + ":00"));
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
	
	/**
	 * The caller's listener must find the DatePicker itself through the dialog it receives.
	 */
	public static Dialog createDateDialog(Context context, OnClickListener onClickListener){
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View dateView = inflater.inflate(R.layout.util_timepicker_dialog_date, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("日期");
		builder.setView(dateView);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.ok, onClickListener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	/**
	 * 创建日期选择
	 * 
	 * @param context
	 * @param textview
	 * @return
	 */
	public static Dialog createDateDialog(Context context, final TextView textview) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View dateView = inflater.inflate(R.layout.util_timepicker_dialog_date, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("日期");
		builder.setView(dateView);
		builder.setNegativeButton(R.string.cancel, null);
		// The date-only layout must also define a DatePicker with this id, or the lookup returns
		// null and pressing OK throws.
		final DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.dialog_datetime_dp);
		builder.setPositiveButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				textview.setText(DateTimeUtils.getDateString(datePicker.getYear() + "-" + (datePicker.getMonth() + 1)
						+ "-" + datePicker.getDayOfMonth()));
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}
}
