/*
 * Opens a map navigation screen between two coordinates. Callers build the launch Intent with
 * createIntent, which splits each LatLng into Double extras and adds an optional order id.
 * onCreate reads the same keys back, rebuilds the two LatLng values and passes them with the order
 * id to NavigationContent. The back action of NavigationContent finishes the Activity.
 */
package com.coder.electricapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * 导航页面Activity
 * 用于显示高德地图导航
 */
class NavigationActivity : ComponentActivity() {
    /**
     * The keys are private, so createIntent is the only way for other classes to set these extras.
     */
    companion object {
        private const val EXTRA_START_LAT = "start_lat"
        private const val EXTRA_START_LNG = "start_lng"
        private const val EXTRA_END_LAT = "end_lat"
        private const val EXTRA_END_LNG = "end_lng"
        private const val EXTRA_ORDER_ID = "order_id"
        
        /**
         * 创建导航Intent
         */
        fun createIntent(
            context: Context,
            startLatLng: LatLng,
            endLatLng: LatLng,
            orderId: String? = null
        ): Intent {
            return Intent(context, NavigationActivity::class.java).apply {
                putExtra(EXTRA_START_LAT, startLatLng.latitude)
                putExtra(EXTRA_START_LNG, startLatLng.longitude)
                putExtra(EXTRA_END_LAT, endLatLng.latitude)
                putExtra(EXTRA_END_LNG, endLatLng.longitude)
                // When orderId is null the extra is left out, and getStringExtra in onCreate then
                // returns null.
                orderId?.let { putExtra(EXTRA_ORDER_ID, it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        // 设置导航视图模式
        val aMapNavi = AMapNavi.getInstance(applicationContext)
        // This is set on the shared AMapNavi instance before setContent, so it is already in place
        // when NavigationContent is first composed.
        aMapNavi.setIsNaviTravelView(true)
        
        // 从Intent中获取起点和终点坐标
        val startLat = intent.getDoubleExtra(EXTRA_START_LAT, 0.0)
        val startLng = intent.getDoubleExtra(EXTRA_START_LNG, 0.0)
        val endLat = intent.getDoubleExtra(EXTRA_END_LAT, 0.0)
        val endLng = intent.getDoubleExtra(EXTRA_END_LNG, 0.0)
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID)
        
        val startLatLng = LatLng(startLat, startLng)
        val endLatLng = LatLng(endLat, endLng)
        
        setContent {
            ElectricAppTheme {
                NavigationContent(
                    startLatLng = startLatLng,
                    endLatLng = endLatLng,
                    orderId = orderId,
                    onBackClick = { finish() }
                )
            }
        }
    }
}
