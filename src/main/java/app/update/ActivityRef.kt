package app.update

/** The screen that an update result may close. */
interface ActivityRef {
    fun finish()
}
