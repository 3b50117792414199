/*
 * Stateless Android helpers covering network checks, form validation, random strings, locale
 * switching, Base64 image conversion, settings dialogs and share intents. Methods share no state:
 * each works only on the Context, view or value passed in. The EditText checkers read the field's
 * text and run a rule, directly or through isValid or isEmailValid. On failure they set the
 * field's error from a string resource and return false, so a caller can run several and combine
 * the results. The dialog and share helpers start activities from the given Context.
 */
package com.brareto.zoomclient.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.widget.EditText
import com.brareto.zoomclient.R
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.Locale
import java.util.regex.Pattern

object Utils {
     fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns true only when a default network exists and reports itself connected; with no
        // network, activeNetworkInfo is null and the first test stops the check.
        return connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo.isConnected
    }

    // - field validation
    fun isValid(name: String?): Boolean {
        if (name != null) {
            var start = 0
            var end = name.length - 1
            var startFound = false
            while (start <= end) {
                // Until the first visible character is found, the scan reads from the front; after
                // that the same variable reads from the back, so end only moves once start is
                // fixed.
                val startChar: Char = if (!startFound) name[start] else name[end]
                val isSpace = startChar <= ' '
                if (!startFound) {
                    if (!isSpace) startFound = true else start += 1
                } else {
                    if (!isSpace) break else end -= 1
                }
            }
            if (name.subSequence(start, end + 1).toString().isEmpty()) { // the entire string is whitespace
                return false
            } else {
                return true
            }
        } else return false
    }

    fun isEmailValid(email: String): Boolean {
        val EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
                Pattern.CASE_INSENSITIVE
        )
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches()
    }

    fun checkEmail(email: EditText): Boolean {
        val pmail = email.text.toString()
        if (!isEmailValid(pmail)) {
            email.error = email.context.getString(R.string.check_mail)
            return false
        }
        return true
    }

    fun checkError(editText: EditText): Boolean {
        val text = editText.text.toString()
        if (!isValid(text)) {
            editText.error = editText.context.getString(R.string.check_error)
            return false
        }
        return true
    }

    fun checkMatch(pass: EditText, confirm_pass: EditText): Boolean {
        val NewPass = pass.text.toString()
        val ConfPass = confirm_pass.text.toString()
        // The comparison is exact and case-sensitive, and the error is shown only on the
        // confirmation field.
        if (NewPass != ConfPass) {
            confirm_pass.error = confirm_pass.context.getString(R.string.check_match)
            return false
        }
        return true
    }

    fun checkPhoneSize(mPhone: EditText): Boolean {
        val phone = mPhone.text.toString()
        // Length counts every character, spaces included: "12345" fails and "123456" passes.
        if (phone.length < 6) {
            mPhone.error = mPhone.context.getString(R.string.check_phone_size)
            return false
        }
        return true
    }

    fun getSaltString(): String {
        val SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"
        val salt = StringBuilder()
        val rnd = SecureRandom()
        // Draws 18 characters, each picked uniformly from the 36 uppercase letters and digits by
        // SecureRandom.nextInt.
        while (salt.length < 18) { // length of the random string.
            val index = rnd.nextInt(SALTCHARS.length)
            salt.append(SALTCHARS[index])
        }
        return salt.toString()
    }

    fun nullChecker(check: Any?): String {
        var check: Any? = check
        // A real null and an object whose text is "null" both become the placeholder "( )".
        if (check == null || check.toString() == "null") {
            check = "( )"
        }
        return check.toString()
    }

    fun checkPasswordSize(mPassword: EditText): Boolean {
        val password = mPassword.text.toString()
        if (password.length < 6) {
            mPassword.error = mPassword.context.getString(R.string.check_pass_size)
            return false
        }
        return true
    }

    fun onPrintLog(o: Any) {
    }

    /**
     * Change Language
     */
    fun changeLang(language: String, context: Context): Context {
        var context = context
        val resources = context.resources
        val configuration = resources.configuration
        val locale = Locale(language)
        // On API 24 and above the locale is also set as the process-wide default list. On API 17
        // and above the change lives only in the returned context, so callers must use that
        // result; on older versions the shared resources change in place and the same context
        // comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale)
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            context = context.createConfigurationContext(configuration)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale)
            context = context.createConfigurationContext(configuration)
        } else {
            configuration.locale = locale
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return context
    }

    /**
     * Sets the JVM default locale, then updates the context's resources with a fresh Configuration
     * that carries only the locale.
     */
    fun setConfig(language: String, context: Context) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    fun encodedBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        // JPEG at quality 70 is lossy and drops transparency; NO_WRAP keeps the Base64 text on one
        // line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
        val byteImage = outputStream.toByteArray()
        return Base64.encodeToString(byteImage, Base64.NO_WRAP)
    }
    fun decodedBase64(img64: String): Bitmap {
        // Decodes with the same NO_WRAP flag used by encodedBase64.
        val image = Base64.decode(img64, Base64.NO_WRAP)
        val decodedByte =
                BitmapFactory.decodeByteArray(image, 0, image.size)
        // The result is always 120x120 without filtering, so a non-square image is stretched.
        return Bitmap.createScaledBitmap(decodedByte, 120, 120, false)
    }

    fun goToImageSettings(context: Context) {
        AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setMessage(R.string.pix_permission)
                .setPositiveButton(context.getString(R.string.settings)
                ) { dialog, which ->
                    val intent = Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                    )
                    // NEW_TASK lets this start from a non-Activity context, such as an application
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }.setNegativeButton(context.getString(R.string.cancel))
                { dialog, which -> dialog.dismiss() }.show()
    }

    fun goToLocationPermissionSettings(context: Context) {
        AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setMessage(R.string.location_permission_asking)
                .setPositiveButton(context.getString(R.string.settings)
                ) { dialog, which ->
                    val intent = Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                    )

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)

                }.setNegativeButton(context.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }.show()
    }
    /**
     * Unlike the two permission dialogs, this opens the device location settings rather than the
     * app's details page.
     */
    fun goToLocationSettings(context: Context) {
        val builder = AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
        builder.setTitle(R.string.Gps_title)
        builder.setMessage(R.string.Gps_Description)
        builder.setPositiveButton(R.string.settings
        ) { dialog, which ->
            val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // Only an Activity can wait for a result, which arrives in its onActivityResult under
            // request code 300; for any other context, tapping Settings opens nothing.
            if (context is Activity)
                context.startActivityForResult(intent, 300)
        }

        builder.setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel()}
        builder.show()

    }

    fun Share(mContext: Context) {
        val i = Intent()
        i.setAction(Intent.ACTION_SEND)
        // The shared text is the store page link built from this app's own package name.
        i.putExtra(
            Intent.EXTRA_TEXT,
            "https://play.google.com/store/apps/details?id=" + mContext.packageName
        )
        i.setType("text/plain")
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(i)
    }


    fun share_face(context: Context, app_package_name: String) { // sharing implementation here
        // The argument is placed as-is into the u query value, and the link opens in whatever app
        // handles ACTION_VIEW for it.
        val urlToShare = "https://facebook.com/sharer/sharer.php?u=$app_package_name"
        val facebook = Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare))
        facebook.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(facebook)
    }

    fun share_app_twitter(context: Context, app_package_name: String) {
        // Works like share_face, with the argument placed into the url query value.
        val urlToShare = "https://twitter.com/intent/tweet?url=$app_package_name"
        val twitter = Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare))
        twitter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(twitter)
    }

    fun share_app_gplus(context: Context, app_package_name: String) {
        // Same pattern again: the argument is placed into the url query value and opened with
        // ACTION_VIEW.
        val urlToShare = "https://plus.google.com/share?url=$app_package_name"
        val google = Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare))
        google.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(google)
    }

}
