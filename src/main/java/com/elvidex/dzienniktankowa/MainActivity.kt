/*
 * Activity entry point that hands all of its content to the AppRoot composable.
 */
package com.elvidex.dzienniktankowa

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContent {
            AppRoot()
        }
    }
}
