package com.elvidex.dzienniktankowa

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FuelLogTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsEveryScreen() {
        rule.onNodeWithText("Dodaj").performClick()
        rule.onNodeWithText("Stan licznika (km)").assertExists()
        rule.onNodeWithText("Ustawienia").performClick()
        rule.onNodeWithText("Waluta").assertExists()
    }
}
