/*
 * Lets the user write a reminder, pick a date and a time, and hand them to ReminderPresenterImpl
 * with the create button. Each date or time pick is written into the shared calendar field, which
 * collects the chosen moment, and is also formatted into the read-only date and time fields.
 * checkForm enables the create button only when the text, date and time are all filled. The
 * activity is attached as the presenter's view only between onResume and onPause, and
 * onReminderAdded closes the screen when the presenter reports success.
 */
package com.veldaren.rocketl.customcontent.reminders

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zaldario.sms.R
import com.veldaren.rocketl.customcontent.tasks.ReminderPresenterImpl
import com.veldaren.rocketl.customcontent.tasks.model.Reminder
import com.veldaren.rocketl.util.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import me.drakeet.support.toast.ToastCompat

class NewTaskReminderActivity : AppCompatActivity(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, IReminderView {
    /**
     * Set only when the launching intent carries extra_task_id; otherwise it stays null and null
     * is passed to addReminder.
     */
    private var taskId: String? = null
    /**
     * Starts at the current moment, so the pickers open on today and now, and any field the user
     * never picks keeps its current value.
     */
    val calendar = Calendar.getInstance(Locale.getDefault())
    /**
     * Locale.US keeps the digits and separators fixed whatever the device locale is; for example,
     * the timeSdf below shows a pick of hour 14 and minute 5 as 14:05.
     */
    private val dateSdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
    private val timeSdf = SimpleDateFormat("HH:mm", Locale.US)
    lateinit var presenter: ReminderPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ReminderPresenterImpl(this)
        setContentView(R.layout.activity_new_task_reminder)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        Utils.trackEvent("reminder_create_shown", this)

        // Pre-fills the reminder text as "Reminder: " followed by the task text that came with the
        // task id.
        if (intent.hasExtra("extra_task_id")) {
            taskId = intent.getStringExtra("extra_task_id")
            val taskText = intent.getStringExtra("extra_task_text")
            findViewById<TextInputEditText>(R.id.reminderTextEditText).setText("Reminder: $taskText")
        }

        findViewById<ImageView>(R.id.iv_activity_new_task_reminder_back).setOnClickListener {
            finish()
        }

        findViewById<TextInputEditText>(R.id.reminderTextEditText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkForm()
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Not focusable, so a tap opens the date picker instead of a keyboard; the same applies to
        // the time field below.
        findViewById<TextInputEditText>(R.id.dateEditText).isFocusable = false
        findViewById<TextInputEditText>(R.id.dateEditText).setOnClickListener {
            DatePickerDialog(
                this,
                R.style.Theme_AppCompat_Light_Dialog_Alert,
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        findViewById<TextInputEditText>(R.id.timetEditText).isFocusable = false
        findViewById<TextInputEditText>(R.id.timetEditText).setOnClickListener {
            TimePickerDialog(
                this,
                R.style.Theme_AppCompat_Light_Dialog_Alert,
                this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            ).show()
        }

        findViewById<Button>(R.id.createButton).setOnClickListener {
            // Hides the form and shows the spinner while the presenter adds the reminder.
            showProgress(true)
            val reminderText = findViewById<TextInputEditText>(R.id.reminderTextEditText).text.toString()
            // Seconds and milliseconds still hold the values from when the calendar was created,
            // so they are zeroed to put the reminder exactly on the picked minute.
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            presenter.addReminder(reminderText, calendar.time, taskId)
        }

    }

    /**
     * When show is true, this hides the three input layouts and the button and reveals the
     * progress bar; when show is false, it does the reverse.
     */
    fun showProgress(show: Boolean) {
        findViewById<TextInputLayout>(R.id.reminderTextLayout).visibility = if (show) View.GONE else View.VISIBLE
        findViewById<TextInputLayout>(R.id.dateTextLayout).visibility = if (show) View.GONE else View.VISIBLE
        findViewById<TextInputLayout>(R.id.timeTextLayout).visibility = if (show) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.createButton).visibility = if (show) View.GONE else View.VISIBLE
        findViewById<ProgressBar>(R.id.progress).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Attaches this activity again as the presenter's view each time it comes back to the
     * foreground; onPause clears it.
     */
    override fun onResume() {
        super.onResume()
        presenter.setView(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.setView(null)
    }

    /**
     * Each text field is nullable, so each check is a Boolean?, and comparing it with false treats
     * null as not filled, which keeps the button disabled.
     */
    private fun checkForm() {
        val isReminderTextEmpty = findViewById<TextInputEditText>(R.id.reminderTextEditText).text?.isEmpty()
        val isDateEmpty = findViewById<TextInputEditText>(R.id.dateEditText).text?.isEmpty()
        val isTimeEmpty = findViewById<TextInputEditText>(R.id.timetEditText).text?.isEmpty()
        if (isReminderTextEmpty == true) {
            findViewById<TextInputEditText>(R.id.reminderTextEditText).error = "Reminder is Empty"
        }

        findViewById<Button>(R.id.createButton).isEnabled = isReminderTextEmpty == false &&
                isDateEmpty == false &&
                isTimeEmpty == false
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // The picker's month is zero-based, the same as Calendar.MONTH, so it is stored unchanged;
        // for example, 0 is January.
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DATE, dayOfMonth)
        findViewById<TextInputEditText>(R.id.dateEditText).setText(dateSdf.format(calendar.time))
        checkForm()
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // HOUR_OF_DAY takes the 24-hour value from the picker, which is opened in 24-hour mode;
        // for example, 2 pm arrives as 14.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        findViewById<TextInputEditText>(R.id.timetEditText).setText(timeSdf.format(calendar.time))
        checkForm()
    }

    /**
     * Success callback from the presenter: it logs the event, shows a toast and closes the screen.
     */
    override fun onReminderAdded(reminder: Reminder) {
        super.onReminderAdded(reminder)
        Utils.trackEvent("reminder_created", this)
        ToastCompat.makeText(this, "Reminder created!", Toast.LENGTH_SHORT).show()
        finish()
    }

    companion object
}
