// Stand-in for com.fxn.pix.Pix (Pix image picker): not served by the registry.
// A UI-less activity: opens the system image picker, copies the picked image into cacheDir and
// returns its path in an ArrayList<String> under IMAGE_RESULTS.
package com.fxn.pix

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class Pix : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            // Unlike the Pix library, which shows its own screen with a camera preview and a
            // gallery of recent images, this stub has no camera and can only return an existing
            // image.
            startActivityForResult(pick, PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        setResult(RESULT_CANCELED)
        if (resultCode == RESULT_OK && uri != null) {
            try {
                val input = contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
                val file = File.createTempFile("pix_", ".img", cacheDir)
                input.use { source -> file.outputStream().use { source.copyTo(it) } }
                setResult(RESULT_OK, Intent().putStringArrayListExtra(IMAGE_RESULTS, arrayListOf(file.absolutePath)))
            } catch (e: IOException) {
                Log.e("Pix", "Cannot copy $uri", e)
            }
        }
        finish()
    }

    companion object {
        const val IMAGE_RESULTS = "image_results"
        private const val PICK_IMAGE = 1

        @JvmStatic
        fun start(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), Pix::class.java), requestCode)
        }
    }
}
