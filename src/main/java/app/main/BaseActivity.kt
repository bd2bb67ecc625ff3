package app.main

import androidx.appcompat.app.AppCompatActivity
import com.selbera.prod.SelberaApplication

open class BaseActivity : AppCompatActivity() {
    /** The app's component, built by the Application. */
    val component: RepositoryOwner get() = (application as SelberaApplication).component
}
