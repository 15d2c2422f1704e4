/*
 * Cuts a URL at its first "?": "a.png?t=1" gives "a.png", and null gives "".
 */
package com.rallator.android.adapter

class QueryStrippedUrl(val url: String?) {

    public fun stripQuery(): String {
        return when {
            url == null -> ""

            url.contains("?") -> url.substring(0, url.indexOf("?"))

            else -> url
        }
    }

}
