/*
 * Gives each subclass activity a context whose locale comes from the stored LOCALE_SETTING, and
 * reapplies the stored night mode when each activity is created, so a recreate() picks up changed
 * values.
 */
package com.rendarex.screenlock.ui.base

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import dagger.hilt.android.AndroidEntryPoint
import h.h_2
import prefs.AppStore
import prefs.PrefKeys
import theme.ThemeManager
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint
open class BaseActivity : Hilt_BaseActivity() {
    @Inject
    lateinit var themeManager: ThemeManager

    override fun attachBaseContext(newBase: Context) {
        // Read through AppStore.getInstance() because this runs before onCreate, where Hilt fills
        // the injected fields.
        val language: String = AppStore.getInstance().getValue(PrefKeys.LOCALE_SETTING)
        val locale = Locale(language)
        val config = newBase.resources.configuration
        // Copied so that the configuration of newBase itself is left unchanged.
        val result = Configuration(config)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // the chosen locale first, followed by the default locales without duplicates
            val defaultLocales = LocaleList.getDefault()
            // The LocaleList constructor rejects duplicates, so the ordered set removes them: a
            // chosen de with defaults en_US and de gives de, en_US.
            val locales = linkedSetOf(locale)
            locales.addAll(List(defaultLocales.size()) { defaultLocales[it] })
            result.setLocales(LocaleList(*locales.toTypedArray()))
        } else {
            result.setLocale(locale)
        }
        val context = newBase.createConfigurationContext(result)
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        h_2.y(themeManager.getNightMode(AppStore.getInstance().getValue(PrefKeys.DARK_THEME)))
    }
}
