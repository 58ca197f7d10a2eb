/*
 * Scans a code by taking a photo rather than using a live preview. When visible turns true, the
 * effect checks the camera permission and either requests it or starts the camera. launchCamera
 * creates a temporary file in the cache directory, remembers it in saveable state, and passes the
 * camera a FileProvider URI for it. The photo result is decoded by decodeBarcode, the file is
 * deleted, and the caller gets onResult or a toast, then always onDismiss.
 */
package com.coder.electricapp.components.scanner

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.io.File

/**
 * 扫码组件：visible 为 true 时打开相机拍照，识别照片中的条码/二维码。
 * 识别成功回调 onResult(文本) 后关闭；取消、无权限或未识别到时直接关闭。
 */
@Composable
fun BarcodeScanner(
    visible: Boolean,
    onDismiss: () -> Unit,
    onResult: (String) -> Unit
) {
    val context = LocalContext.current
    // The saveable file survives activity recreation while the camera app is in front. A non-null
    // value also marks a capture in progress, which the effect uses to avoid launching twice.
    var photoFile by rememberSaveable { mutableStateOf<File?>(null) }

    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val file = photoFile
        // The state is cleared before decoding so that a later visible = true can start a new
        // capture.
        photoFile = null
        val text = if (success && file != null) decodeBarcode(file) else null
        // The photo is deleted in every case: decoded, not decoded, or cancelled.
        file?.delete()
        if (text != null) {
            onResult(text)
        } else if (success) {
            Toast.makeText(context, "未识别到条码，请重新扫描", Toast.LENGTH_SHORT).show()
        }
        // onDismiss runs after onResult on success, and on every other path too.
        onDismiss()
    }

    fun launchCamera() {
        // 照片写入缓存目录，经 FileProvider 交给相机
        val file = File.createTempFile("scan_", ".jpg", context.cacheDir)
        photoFile = file
        // getUriForFile needs a FileProvider declared with this exact authority, the package name
        // plus ".fileprovider", whose paths cover the cache directory.
        cameraLauncher.launch(FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file))
    }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            launchCamera()
        } else {
            Toast.makeText(context, "需要相机权限才能扫码", Toast.LENGTH_SHORT).show()
            onDismiss()
        }
    }

    // Keyed on visible, the effect runs on first composition and whenever visible changes. Staying
    // true does not relaunch the camera.
    LaunchedEffect(visible) {
        if (visible && photoFile == null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchCamera()
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }
}

/**
 * 识别图片文件中的条码/二维码，返回其文本；未识别到时返回 null
 */
internal fun decodeBarcode(file: File): String? {
    // 大图先按比例缩小到长边不超过 2048 像素
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, bounds)
    var sampleSize = 1
    // Halving repeats until the long side fits. For a 4000 by 3000 photo, 4000 / 1 is more than
    // 2048, so the size becomes 2; 4000 / 2 = 2000 fits, so the sample size is 2. If the bounds
    // read fails, the sizes stay non-positive and the sample size stays 1.
    while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > 2048) sampleSize *= 2
    // An undecodable file makes decodeFile return null, and the function then returns null.
    val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        ?: return null
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    return try {
        // TRY_HARDER spends more time searching the image. Any ReaderException, such as no code
        // found or a failed checksum, becomes null.
        MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
    } catch (e: ReaderException) {
        null
    }
}
