/*
 * Shows the saved start URL and hooks the edit, clear and dev-mode buttons to their actions; its
 * AppEnvironment comes from the application's component.
 */
package com.selbera.prod.ui

import android.os.Bundle
import app.binding.DevEnvBinding
import app.config.AppEnvironment
import app.devenv.DevEnvClickListener
import app.main.BaseActivity
import app.main.MainActionRunnable
import javax.inject.Inject

/** The hidden developer-environment screen: the start URL and the switch to dev mode. */
class DevEnvActivity : BaseActivity() {
    @Inject
    lateinit var environment: AppEnvironment

    lateinit var binding: DevEnvBinding

    init {
        // Context-available listeners run inside ComponentActivity.onCreate, before super.onCreate
        // returns, so environment is set before onCreate reads it below.
        addOnContextAvailableListener { component.inject(this) }
    }

    fun settings(): AppEnvironment = environment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DevEnvBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // An unset init_url shows as empty text.
        binding.urlView.text = settings().initUrl()
        binding.editButton.setOnClickListener(DevEnvClickListener(this, 0))
        binding.clearButton.setOnClickListener(DevEnvClickListener(this, 1))
        binding.devModeButton.setOnClickListener { MainActionRunnable(target = this, kind = 4)() }
    }
}
