/*
 * Empty ViewModel that holds no state for the information screen.
 */
package com.rallator.android.ui.information

import androidx.lifecycle.ViewModel

class InformationViewModel : ViewModel() {

}
