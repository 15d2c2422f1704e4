/*
 * Inherits all its behavior from NewsViewModel, adding no members.
 */
package com.rallator.android.ui.information.everyday

import com.rallator.android.ui.information.news.NewsViewModel

class EveryDayViewModel : NewsViewModel() {

}
