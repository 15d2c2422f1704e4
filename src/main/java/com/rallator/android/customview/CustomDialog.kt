/*
 * A plain Dialog tied to an activity and built with an explicit theme resource.
 */
package com.rallator.android.customview

import android.app.Activity
import android.app.Dialog

class CustomDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId)
