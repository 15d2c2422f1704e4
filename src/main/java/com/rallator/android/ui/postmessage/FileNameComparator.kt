/*
 * Orders file names by the integer between the last "_" and the first following ".". For example,
 * "a_9.jpg" sorts before "a_10.jpg". A name without digits there makes toInt throw.
 */
package com.rallator.android.ui.postmessage

internal object FileNameComparator : Comparator<String> {
    // 比较文件名中最后一个“_”之后、“.”之前的数字
    override fun compare(m1: String, m2: String): Int {
        m1.replace(Regex("[\\s\\S]*?_"), "").replace(Regex("\\.[\\s\\S]*"), "").toInt().let { first ->
            m2.replace(Regex("[\\s\\S]*?_"), "").replace(Regex("\\.[\\s\\S]*"), "").toInt().let { second ->
                return first.compareTo(second)
            }
        }
    }
}
