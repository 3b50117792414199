package com.brareto.zoomclient.ui.activity

import android.Manifest
import android.view.View
import com.brareto.zoomclient.utils.Utils
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

internal class OrderServiceActivityInitImagesClosure2(private val activity: OrderServiceActivity) : View.OnClickListener {
    override fun onClick(view: View?) = Dexter.withActivity(activity)
        .withPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        .withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                when {
                    report!!.isAnyPermissionPermanentlyDenied -> {
                        Utils.goToImageSettings(activity)
                    }
                    report.areAllPermissionsGranted() -> {
                        activity.showChooser()
                    }
                }
            }

            override fun onPermissionRationaleShouldBeShown(
                permissions: MutableList<PermissionRequest>?,
                token: PermissionToken?
            ) = token!!.continuePermissionRequest()

        }).onSameThread().check()

}
