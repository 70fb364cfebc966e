// Stand-in for an obfuscated helper AppUtils calls in its own package: e_2.i, the text of a view.
package app.util

object e_2 {
    @JvmStatic fun i(view: android.widget.TextView): String = view.text.toString()
}
