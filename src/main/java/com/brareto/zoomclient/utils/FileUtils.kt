package com.brareto.zoomclient.utils

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns

import timber.log.Timber

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {

    fun createGetContentIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        return intent
    }

    /**
     * A local path for the uri: the path itself for a file uri, else a copy of the content in the cache dir.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path
        }
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
            return null
        }
        return try {
            val file = File(context.cacheDir, getDisplayName(context, uri))
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            } ?: return null
            file.absolutePath
        } catch (e: IOException) {
            Timber.wtf(e)
            null
        }
    }

    fun getFile(context: Context, uri: Uri): File? {
        val path = getPath(context, uri) ?: return null
        return File(path)
    }

    private fun getDisplayName(context: Context, uri: Uri): String {
        var name: String? = null
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0)
            }
        }
        // keep only the last path segment so the copy stays inside the cache dir
        return File(name ?: uri.lastPathSegment ?: "image_${System.currentTimeMillis()}").name
    }
}
