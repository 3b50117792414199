/*
 * Lets the logged-in user pick a language (Arabic or English) and a mute option, and sends each
 * change to the server with changeSettings. init runs initComponent, then the toolbar setup, then
 * configControllers, so the stored user and progress dialog exist before any radio listener can
 * fire. Each request runs on the io scheduler and reports on the main thread, with the progress
 * dialog shown from subscribe until it terminates. A successful language change restarts the app
 * from SplashActivity, while a successful mute change only refreshes the stored and local user.
 * Leaving the screen always opens MainActivity.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.LoginModel
import com.brareto.zoomclient.utils.Utils

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_settings.*

import org.jetbrains.anko.intentFor

import timber.log.Timber

class SettingsActivity : BaseActivity() {

    /**
     * Progress dialog shown for the length of each settings request.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * Local copy of the stored user; its id and current values are sent with every change, so the
     * value not being changed is kept.
     */
    private lateinit var user: LoginModel.Data
    /**
     * Holds every settings request so onDestroy can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun init(savedInstanceState: Bundle?) {
        initComponent()
        setupToolbarConfig()
        // Listeners are attached only after initComponent has checked the radios, so restoring the
        // saved state does not send a request.
        configControllers()
    }

    private fun configControllers() {
        rad_ar.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                changeLanguage("ar")
        }

        rad_en.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                changeLanguage("en")
        }

        rad_on.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                // Mute option 0 matches rad_on and 1 matches rad_off, the same mapping
                // initComponent reads back.
                changeMuteOption(0)
        }

        rad_off.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                changeMuteOption(1)
        }
    }

    /**
     * Sends the new language with the current mute value; only a response value of "1" counts as
     * success, and errors are just logged.
     */
    private fun changeLanguage(lang: String) {
        compositeDisposable.add(
                repository.api.changeSettings(user.id, user.mute, lang)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doOnTerminate { alertDialog.dismiss() }
                        .subscribe({
                            if (it.value == "1") {
                                repository.globalPreference.apply {
                                    // Saves the language and the returned login response before
                                    // the restart, so the relaunched app reads the new state.
                                    setAppLanguage(lang)
                                    login(it)
                                }
                                Utils.changeLang(lang, applicationContext)
                                // Restart from the splash screen in a fresh task so the new language applies everywhere
                                val intent = Intent(applicationContext, SplashActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(intent)
                                finish()
                            }
                        }, { Timber.wtf(it) }))
    }

    /**
     * Sends the chosen mute option with the current language, handling success the same way as
     * changeLanguage.
     */
    private fun changeMuteOption(muteOption: Int) {
        compositeDisposable.add(
                repository.api.changeSettings(user.id, muteOption, user.lang)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doOnTerminate { alertDialog.dismiss() }
                        .subscribe({
                            if (it.value == "1") {
                                repository.globalPreference.apply {
                                    login(it)
                                }
                                // Replacing user means a later language change sends this new mute
                                // value, not the one loaded at start.
                                user = it.data
                            }
                        }, { Timber.wtf(it) }))
    }

    private fun initComponent() {
        alertDialog = SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.loading))
                .build()

        user = repository.globalPreference.user.data
        // Any language value other than "ar" checks English, and any mute value other than 0
        // checks rad_off.
        if (user.lang == "ar")
            rad_ar.isChecked = true
        else
            rad_en.isChecked = true

        if (user.mute == 0)
            rad_on.isChecked = true
        else
            rad_off.isChecked = true
    }

    private fun setupToolbarConfig() {
        toolbar.also {
            setSupportActionBar(it.findViewById<Toolbar>(R.id.toolbar_back))
            it.findViewById<TextView>(R.id.tv_name).text = getString(R.string.settings)
            // The back icon and onBackPressed both start MainActivity and finish this screen
            // rather than returning to whatever was below.
            it.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
                startActivity(intentFor<MainActivity>())
                finish()
            }
        }
    }

    override fun onBackPressed() {
        startActivity(intentFor<MainActivity>())
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops pending responses from reaching the dialog or views after the
        // activity is gone.
        compositeDisposable.dispose()
    }

    override fun fullScreen(): Boolean = false

    override fun getLayoutRes(): Int = R.layout.activity_settings

    override fun hideInputType(): Boolean = false
}
