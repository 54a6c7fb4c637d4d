/*
 * Compares a date string with today, yesterday or the current year by normalizing both sides
 * through SimpleDateFormat and comparing the resulting text. Empty input gives false, or null from
 * dateFormat, and text that fails to parse throws ParseException.
 */
package com.zendarel.wzdq.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

fun String.isToday():Boolean {
    if (this.isEmpty()){
        return false
    }
    val currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
    return currentDate == this.dateFormat()
}

fun String.isYesterday():Boolean {
    if (this.isEmpty()){
        return false
    }
    val calendar = GregorianCalendar()
    val date = Date()
    calendar.time = date
    // Calendar arithmetic rolls over month and year boundaries when stepping back one day.
    calendar.add(Calendar.DAY_OF_MONTH, -1)
    val yesterday = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
    return yesterday == this.dateFormat()
}

fun String.isCurrentYear():Boolean {
    if (this.isEmpty()){
        return false
    }
    val currentYear = SimpleDateFormat("yyyy").format(Date())
    return currentYear == this.dateFormat("yyyy")
}

fun String.dateFormat(pattern: String = "yyyy-MM-dd"): String? {
    if (this.isEmpty()){
        return null
    }
    // Parsing and then re-formatting with the same pattern keeps only that pattern's fields, so
    // both sides compare in one shape.
    return SimpleDateFormat(pattern).format(SimpleDateFormat(pattern).parse(this))
}
