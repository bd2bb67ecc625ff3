package app.main

import android.content.Context

/** What the providers are built from: the context holder or the component itself. */
interface ServiceModule

class ServiceModuleHolder(val context: Context) : ServiceModule
