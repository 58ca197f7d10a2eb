/*
 * Lets the user pick a location by dragging an AMap map under a fixed center pin, and lists nearby
 * candidate addresses. Two states drive it: currentLocation, the map center that is also handed to
 * the camera listener, and locateCount, a counter whose every change reruns a one-shot device fix,
 * whether the change comes from a permission grant or the retry button. A new center, from a fix
 * or from the camera listener, moves the camera if needed, is reported through onLocationChange
 * and starts a nearby search whose results fill the list. LocationStatusCard shows the locate
 * state with retry and settings actions, and CandidateAddressItem draws one row.
 */
package com.coder.electricapp.components.form

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.TextGray
import com.coder.electricapp.ui.theme.White

/**
 * 地图选点组件：拖动地图选择位置，下方列出附近的候选地址
 */
@Composable
fun MapAddressPickerComponent(
    modifier: Modifier = Modifier,
    latLng: LatLng? = null,
    isLocationNull: Boolean = true,
    onLocationChange: (LatLng) -> Unit = {},
    onAddressChange: (CandidateAddress) -> Unit = {}
) {
    val context = LocalContext.current
    // 地图中心点，地图拖动结束时由CameraChangeFinishListener更新
    val currentLocation = remember { mutableStateOf(latLng) }
    // Starts IDLE when no location was passed, so the first effect run locates the device; with a
    // location supplied it starts SUCCESS and the locate effect skips its first run.
    var locationMode by remember { mutableStateOf(if (isLocationNull) LocationState.IDLE else LocationState.SUCCESS) }
    var addressText by remember { mutableStateOf<String?>(null) }
    var candidates by remember { mutableStateOf<List<CandidateAddress>>(emptyList()) }
    var isSearching by remember { mutableStateOf(false) }
    // Counts locate requests; LaunchedEffect(locateCount) reruns on every change, and 0 marks the
    // first, automatic run.
    var locateCount by remember { mutableStateOf(0) }

    // Built once and kept across recompositions, with no saved state passed to onCreate; the
    // camera listener gets the currentLocation holder itself rather than its value, so it can
    // write the center back.
    val mapView = remember {
        MapView(context).apply {
            onCreate(null)
            map.setOnCameraChangeListener(CameraChangeFinishListener(currentLocation))
        }
    }
    // Destroys the MapView when this composable leaves composition.
    DisposableEffect(mapView) {
        onDispose { mapView.onDestroy() }
    }

    // 定位客户端（隐私合规未通过时构造会抛异常）
    val locationClient = remember {
        // A client that cannot be built becomes null; the locate effect then shows FAILED instead
        // of the exception escaping.
        try {
            AMapLocationClient(context)
        } catch (e: Exception) {
            null
        }
    }
    // Disposal is delegated to LocationClientDisposable, which receives the client even when it is
    // null.
    DisposableEffect(locationClient) {
        LocationClientDisposable(locationClient)
    }

    // True when either fine or coarse location is granted, so coarse alone is enough to try a fix.
    fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    // Any granted entry bumps locateCount and reruns the locate effect with a non-zero count; if
    // every entry is refused the card shows PERMISSION_DENIED. Example: fine denied and coarse
    // granted gives values [false, true], so a locate attempt follows.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.values.any { it }) locateCount++ else locationMode = LocationState.PERMISSION_DENIED
    }

    // 单次定位，成功后把地图移到当前位置
    LaunchedEffect(locateCount) {
        // With a location already supplied, the first run does nothing so the given point is kept;
        // later runs, from retry or a permission grant, still locate.
        if (!isLocationNull && locateCount == 0) return@LaunchedEffect
        if (!hasLocationPermission()) {
            // Only the first run asks for permission; a later run without permission, such as
            // retry after a denial, goes straight to PERMISSION_DENIED without prompting again.
            if (locateCount == 0) {
                permissionLauncher.launch(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                )
            } else {
                locationMode = LocationState.PERMISSION_DENIED
            }
            return@LaunchedEffect
        }
        // Retrying reruns this check against the same remembered client, so a null client keeps
        // showing FAILED.
        if (locationClient == null) {
            locationMode = LocationState.FAILED
            return@LaunchedEffect
        }
        locationMode = LocationState.LOCATING
        // Asks for one high-accuracy fix per startLocation call.
        locationClient.setLocationOption(
            AMapLocationClientOption()
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                .setOnceLocation(true)
        )
        // An errorCode of 0 counts as success; writing currentLocation then triggers the
        // center-change effect below. On failure the SDK's errorInfo is kept as the text the card
        // appends to its failure message.
        locationClient.setLocationListener { location ->
            if (location != null && location.errorCode == 0) {
                locationMode = LocationState.SUCCESS
                addressText = location.address
                currentLocation.value = LatLng(location.latitude, location.longitude)
            } else {
                locationMode = LocationState.FAILED
                addressText = location?.errorInfo
            }
        }
        locationClient.startLocation()
    }

    // 中心点变化：移动地图、回传位置并搜索附近地址
    LaunchedEffect(currentLocation.value) {
        // Keyed on the center value, so it reruns for every new center; a null center (nothing
        // passed in and no fix yet) does nothing.
        val location = currentLocation.value ?: return@LaunchedEffect
        val target = mapView.map.cameraPosition.target
        // The camera moves only when the new center differs from its current target, so a center
        // that came from the camera's own position causes no second jump; other centers are shown
        // at zoom 17.
        if (target != location) {
            mapView.map.moveCamera(
                CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(location).zoom(17f).build())
            )
        }
        // Every accepted center is reported, including the latLng passed in on first composition.
        onLocationChange(location)
        // Stays true until the search callback replaces the candidates.
        isSearching = true
        MapAddressHandler.searchNearbyAddressesForLocation(context, location.latitude, location.longitude) { results ->
            candidates = results
            isSearching = false
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The settings action opens this app's system details page, adding NEW_TASK so it can
        // start from a context that may not be an activity; retry bumps locateCount.
        LocationStatusCard(
            locationMode = locationMode,
            addressText = addressText,
            onOpenSettings = {
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            },
            onRetry = { locateCount++ }
        )
        Spacer(modifier = Modifier.height(12.dp))
        // 地图区域，中心的图标即所选位置
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(240.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The factory hands back the remembered MapView, so recomposition reuses the same
            // view; the pin is a separate icon drawn over the map's center.
            AndroidView(factory = { mapView }, modifier = Modifier.fillMaxWidth().height(240.dp))
            // Bottom padding of 18dp, half the 36dp size, draws the glyph in the top half, so its
            // tip rather than its middle sits on the map center.
            Icon(
                Icons.Default.Place,
                contentDescription = "选中位置",
                modifier = Modifier
                    .size(36.dp)
                    .padding(bottom = 18.dp),
                tint = GreenPrimary
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The spinner replaces the list only while there is nothing to show; during later searches
        // the previous candidates stay visible.
        if (isSearching && candidates.isEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = GreenPrimary, strokeWidth = 2.dp)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "正在搜索附近地址...", color = TextGray, fontSize = 13.sp)
            }
        } else {
            // Row content comes from CandidateAddressItemContent, which is given both callbacks
            // and the shared center state.
            val itemContent = CandidateAddressItemContent(candidates, onAddressChange, onLocationChange, currentLocation)
            // A max height gives the lazy list bounded constraints, so it scrolls inside its 360dp
            // instead of growing.
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                items(candidates.size) { index -> itemContent.invoke(this, index) }
            }
        }
    }
}

/**
 * 候选地址条目：名称、详细地址和距离
 */
@Composable
fun CandidateAddressItem(candidate: CandidateAddress, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row is the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            Icons.Default.Place,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = GreenPrimary
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column all leftover width, so long names and addresses
        // ellipsize while the distance keeps its natural size.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = candidate.name,
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = candidate.address,
                color = TextGray,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Text(text = candidate.distance, color = TextGray, fontSize = 12.sp)
    }
}

/**
 * 定位状态卡片：定位中、成功（显示地址）、失败（重试）、无权限（去设置）
 */
@Composable
fun LocationStatusCard(
    locationMode: LocationState,
    addressText: String?,
    onOpenSettings: () -> Unit,
    onRetry: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(White, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // IDLE and LOCATING look the same: spinner and locating text.
        if (locationMode == LocationState.LOCATING || locationMode == LocationState.IDLE) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = GreenPrimary, strokeWidth = 2.dp)
        } else {
            Icon(Icons.Default.Place, contentDescription = null, modifier = Modifier.size(16.dp), tint = GreenPrimary)
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = when (locationMode) {
                LocationState.IDLE, LocationState.LOCATING -> "正在定位..."
                // SUCCESS falls back to a generic message when the fix had no address; FAILED adds
                // the error text after a colon only when there is one.
                LocationState.SUCCESS -> addressText ?: "定位成功"
                LocationState.FAILED -> "定位失败" + (addressText?.let { "：$it" } ?: "")
                LocationState.PERMISSION_DENIED -> "未获得定位权限，请在设置中开启"
            },
            modifier = Modifier.weight(1f),
            color = TextBlack,
            fontSize = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // Only FAILED offers retry and only PERMISSION_DENIED offers the settings button; other
        // states show no action.
        when (locationMode) {
            LocationState.FAILED -> TextButton(onClick = onRetry) {
                Text("重试", style = MaterialTheme.typography.bodySmall)
            }
            LocationState.PERMISSION_DENIED -> Button(
                onClick = onOpenSettings,
                colors = ButtonDefaults.buttonColors(containerColor = GreenPrimary)
            ) {
                Text("去设置")
            }
            else -> {}
        }
    }
}
