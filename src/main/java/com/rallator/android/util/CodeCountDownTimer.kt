/*
 * Counts down on a TextView in one-second ticks: each tick disables it and shows the prefix,
 * remaining seconds and suffix, and the finish re-enables it with the end text. Colours are
 * optional strings applied through Color.parseColor only when not blank, so the five-argument
 * constructor leaves the text colour untouched.
 */
package com.rallator.android.util

import android.graphics.Color
import android.os.CountDownTimer
import android.widget.TextView

/**
 * 按钮倒计时，计时中禁用按钮并显示剩余秒数，结束后恢复可用
 * @param countstarttext 剩余秒数前的文字
 * @param countendtext 剩余秒数后的文字
 * @param endtext 倒计时结束后显示的文字
 */
class CodeCountDownTimer(
        private val btn: TextView,
        millisInFuture: Long,
        private val countstarttext: String,
        private val countendtext: String,
        private val endtext: String
) :
        CountDownTimer(millisInFuture, 1000) {
    private var enableColor: String = ""
    private var unenableColor: String = ""

    constructor(
        btn: TextView,
        millisInFuture: Long,
        countstarttext: String,
        countendtext: String,
        endtext: String,
        enableColor: String,
        unenableColor: String
    ) : this(btn, millisInFuture, countstarttext, countendtext, endtext) {
        this.enableColor = enableColor
        this.unenableColor = unenableColor
    }

    override fun onFinish() {
        btn.isEnabled = true
        btn.text = endtext
        if (enableColor.isNotBlank()) btn.setTextColor(Color.parseColor(enableColor))
    }

    override fun onTick(millisUntilFinished: Long) {
        btn.isEnabled = false
        // Integer division truncates, so 59,400 ms left shows as 59.
        val timeStr =
            String.format("%s%d%s", countstarttext, millisUntilFinished / 1000, countendtext)
        btn.text = timeStr
        if (unenableColor.isNotBlank()) btn.setTextColor(Color.parseColor(unenableColor))
    }
}
