/*
 * Injectable holder that gives callers the Api and GlobalPreference instances together as public
 * properties.
 */
package com.brareto.zoomclient.data

import com.brareto.zoomclient.data.api.Api
import com.brareto.zoomclient.utils.GlobalPreference

import javax.inject.Inject

class Repository @Inject constructor(
        val api: Api,
        val globalPreference: GlobalPreference
)
