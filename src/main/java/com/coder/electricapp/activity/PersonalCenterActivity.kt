package com.coder.electricapp.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * 个人中心页面Activity
 */
class PersonalCenterActivity : ComponentActivity() {
    
    // Activity Result Launcher for settings
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // 检查是否需要退出登录
            val data = result.data
            // Only an OK result carrying logout=true closes this screen. A cancelled result, null
            // data or a missing extra leaves it open.
            if (data?.getBooleanExtra("logout", false) == true) {
                // 关闭当前Activity
                finish()
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme {
                // Settings opens through settingsLauncher so its result can close this screen. The
                // message and service screens are started without a result. The launcher is a
                // property, so it is registered before the activity starts, as
                // registerForActivityResult requires.
                PersonalCenterContent(
                    onBackClick = { finish() },
                    onSettingsClick = { 
                        // 打开设置页面
                        settingsLauncher.launch(Intent(this, SettingsActivity::class.java))
                    },
                    onMessageClick = { 
                        // 打开消息页面
                        val intent = Intent(this, MessageActivity::class.java)
                        startActivity(intent)
                    },
                    onServiceClick = { 
                        // 打开客服页面
                        val intent = Intent(this, CustomerServiceActivity::class.java)
                        startActivity(intent)
                    },
                    onVersionClick = { },
                    context = this
                )
            }
        }
    }
}
