/*
 * Parses a date-time string once in the constructor into a Calendar. dateTimePicKDialog then
 * builds a dialog with a date picker and a 24-hour time picker preset from it, and on confirm
 * writes the chosen value into the given TextView. The separator before the time copies the style
 * of the initial string.
 */
package com.tc.xty.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期时间选择对话框，选中值以 "yyyy年MM月dd日 HH:mm" 写回（初始值“日”后直接跟时间时不带空格）
 */
public class DateTimePickDialogUtil {

    private final Activity activity;
    private final String initDateTime;
    private final Calendar calendar = Calendar.getInstance();

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime == null ? "" : initDateTime;
        // Groups: a four-digit year, then a one- or two-digit month and day split by any
        // non-digits, optional non-digits, then H:mm or HH:mm; find() lets the pattern match
        // inside longer text.
        Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})\\D*(\\d{1,2}):(\\d{2})").matcher(this.initDateTime);
        // With no match, including a null or empty input, the calendar keeps the current time.
        if (m.find()) {
            // Calendar months are zero-based, hence the minus one.
            calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
        }
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        // "…日9:05" gives no space and "…日 9:05" gives one, so the written value keeps the input's
        // style.
        final String separator = initDateTime.matches(".*日\\d.*") ? "" : " ";
        return new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Fields are zero-padded, so hour 9 and minute 5 give "09:05"; the picker
                        // month is zero-based, so one is added back.
                        inputDate.setText(String.format(Locale.CHINA, "%04d年%02d月%02d日%s%02d:%02d",
                                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                                separator, timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
