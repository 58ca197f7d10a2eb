/*
 * Launches the app, checks that each of the five bottom-bar tab labels is in the Compose tree,
 * prints that tree unmerged and saves a PNG screenshot of the window.
 */
package com.coder.electricapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app starts on the splash and then shows the main screen with its bottom bar. Also the README's start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {
    @Test
    fun splashThenMainScreenWithBottomBar() {
        val scenario = launchApp()
        // assertExists fails the test if any label is missing; it checks presence in the tree, not
        // visibility.
        for (tab in listOf("首页", "服务", "维修", "商城", "我的")) compose.onNodeWithText(tab).assertExists()
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = 100))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size, and the class's native graphics
            // mode makes drawing produce real pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path resolves against the working directory, and mkdirs creates any missing
            // folders.
            val file = File("app/target/start/main.png").absoluteFile.apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot of the main screen: $file")
        }
    }
}
