package com.veldaren.rocketl.store

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zaldario.sms.R

/**
 * The store's front screen, opened from the icon pack chooser. Its listings come with the store
 * area (StoreFrontContract); until then it shows that the store is empty.
 */
class StoreActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
        findViewById<Toolbar>(R.id.storeToolbar).setNavigationOnClickListener { finish() }
    }
}
