/*
 * View model with no state, fetched lazily by the splash activity.
 */
package com.rallator.android.ui.splash

import androidx.lifecycle.ViewModel

class SplashViewModel : ViewModel() {

}
