/*
 * Renders the repair-record screen for a service order in one of two modes chosen by isReadOnly.
 * In read-only mode, a launched effect loads the order's finish record through
 * ServiceOrderRepository into state. MediaGridReadonly then lays out the record's image and video
 * URLs as a two-column thumbnail grid, and tapping a tile opens MediaPreviewDialog through the
 * shared previewMediaInfo and showPreviewDialog state. In editing mode, two MediaUploadComponent
 * instances report uploaded file ids into state. The submit button packs those ids, filtered by
 * fileTypes, into a "finish" order action and calls onComplete once that action succeeds.
 */
package com.coder.electricapp.activity

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.request.videoFrameMillis
import com.coder.electricapp.api.model.FinishInfoResponse
import com.coder.electricapp.api.model.MediaItem
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.components.form.media.MediaPreviewDialog
import com.coder.electricapp.components.form.media.MediaUploadComponent
import com.coder.electricapp.components.form.media.MediaUtils
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.ui.theme.faultReportTextDark
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.mediaUploadBackgroundGray
import com.coder.electricapp.utils.OrderActionUtils

/**
 * orderId arrives as a string and is parsed to Int before any request, so a non-numeric id means
 * nothing is loaded and pressing submit does nothing. fileTypes decides which of the two uploaded
 * id lists are sent with the finish action.
 */
@Composable
internal fun RepairFinishContent(
    orderId: String,
    isReadOnly: Boolean,
    fileTypes: ArrayList<String>,
    onBack: () -> Unit,
    onComplete: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps a single repository for the life of this composition instead of building a
    // new one on every recomposition.
    val repository = remember { ServiceOrderRepository(context) }
    // Set only in read-only mode, after the load succeeds; while it is null, the grid below shows
    // no tiles.
    var finishInfo by remember { mutableStateOf<FinishInfoResponse?>(null) }

    // Each upload callback replaces the whole list with the ids it reports rather than appending,
    // so these always mirror the component's latest set.
    var uploadedImageIds by remember { mutableStateOf<List<String>>(emptyList()) }
    var uploadedVideoIds by remember { mutableStateOf<List<String>>(emptyList()) }

    // The selected item and the dialog's visibility are kept apart: dismissing only clears
    // showPreviewDialog and leaves the last tapped item in place.
    var previewMediaInfo by remember { mutableStateOf<MediaUtils.MediaInfo?>(null) }
    var showPreviewDialog by remember { mutableStateOf(false) }

    // Keyed on orderId and isReadOnly, so the load runs again when either changes; in editing mode
    // the effect does nothing.
    LaunchedEffect(orderId, isReadOnly) {
        if (isReadOnly) {
            // A value such as "12a" gives null here and ends the effect before any request is
            // made.
            val orderIdInt = orderId.toIntOrNull() ?: return@LaunchedEffect
            // On success the response is written into finishInfo, which recomposes the grid with
            // the loaded media.
            repository.getFinishInfo(
                orderId = orderIdInt,
                onSuccess = { data -> finishInfo = data },
                onError = {}
            )
        }
    }

    Scaffold { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopNavigationBar(
                title = "维修记录",
                onBackClick = onBack
            )

            // 主内容区域
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(10.dp))

                // 标题
                Text(
                    text = "上传现场维修图片或视频",
                    color = faultReportTextDark,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
                )

                if (isReadOnly) {
                    // orEmpty turns a missing record or a missing list into an empty list, so the
                    // grid can render before and after loading without null checks.
                    val images = finishInfo?.images.orEmpty()
                    val videos = finishInfo?.videos.orEmpty()
                    MediaGridReadonly(
                        images = images,
                        videos = videos,
                        onMediaClick = { mediaInfo ->
                            previewMediaInfo = mediaInfo
                            showPreviewDialog = true
                        }
                    )
                } else {
                    // 维修完成图片上传组件
                    MediaUploadComponent(
                        title = "维修完成图片",
                        allowImage = true,
                        allowVideo = false,
                        enableOssUpload = true,
                        onOssFileIdsChanged = { ids ->
                            uploadedImageIds = ids
                        }
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // 维修完成视频上传组件
                    MediaUploadComponent(
                        title = "维修完成视频",
                        allowImage = false,
                        allowVideo = true,
                        enableOssUpload = true,
                        onOssFileIdsChanged = { ids ->
                            uploadedVideoIds = ids
                        }
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // 提交完成按钮
                    Button(
                        onClick = {
                            // 执行完成工单请求
                            val orderIdInt = orderId.toIntOrNull()
                            if (orderIdInt != null) {
                                // A list is included only when fileTypes names it. For example,
                                // with fileTypes = ["images"], the image ids are sent and videos
                                // is null, even if videos were uploaded.
                                val additionalParams = OrderActionUtils.OrderActionAdditionalParams(
                                    images = if (fileTypes.contains("images")) uploadedImageIds else null,
                                    videos = if (fileTypes.contains("videos")) uploadedVideoIds else null
                                )
                                
                                // The same fileTypes list also goes in as buttonParams, next to
                                // the "finish" method name and the parsed order id.
                                val actionParams = OrderActionUtils.createOrderActionParams(
                                    buttonMethod = "finish",
                                    buttonParams = fileTypes,
                                    orderId = orderIdInt,
                                    additionalParams = additionalParams
                                )
                                
                                // On success the preview flag is cleared first, and then
                                // onComplete hands control back to the caller.
                                OrderActionUtils.executeOrderAction(
                                    context = context,
                                    method = "finish",
                                    params = actionParams,
                                    onSuccess = {
                                        showPreviewDialog = false
                                        // 跳转到完成页面或返回
                                        onComplete()
                                    },
                                    onError = { _ ->
                                        // 完成工单失败处理
                                    }
                                )
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .height(48.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = greenPrimary),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text(
                            text = "提交完成",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }

                    Spacer(modifier = Modifier.height(20.dp))
                }
            }

            // Placed after the scrolling column but outside the mode branch. The dialog is shown
            // or hidden only through visible, and its dismiss callback only resets the flag.
            MediaPreviewDialog(
                info = previewMediaInfo,
                onDismiss = { showPreviewDialog = false },
                visible = showPreviewDialog
            )
        }
    }
}

/**
 * Lays out images first and then videos, two tiles per row. Each tile is a 100dp-high thumbnail
 * that reports a MediaInfo built from its URL when tapped.
 */
@Composable
internal fun MediaGridReadonly(
    images: List<MediaItem>,
    videos: List<MediaItem>,
    onMediaClick: (MediaUtils.MediaInfo) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Rebuilt only when either input list changes; each entry pairs a URL with its media type,
        // and all images come before all videos.
        val mediaItems = remember(images, videos) {
            images.map { it.url to MediaUtils.MediaType.IMAGE } +
            videos.map { it.url to MediaUtils.MediaType.VIDEO }
        }

        // Rounds up to whole rows: 5 items give (5 + 1) / 2 = 3 rows, and 4 items give 2 rows.
        val rows = if (mediaItems.isEmpty()) 0 else (mediaItems.size + 1) / 2
        repeat(rows) { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each row has two slots; the slot's index into mediaItems is row * 2 + col, so
                // row 2, col 0 reads index 4.
                repeat(2) { col ->
                    val idx = row * 2 + col
                    // With an odd count, the second slot of the last row has no item and falls
                    // through to the spacer branch below.
                    if (idx < mediaItems.size) {
                        val (url, type) = mediaItems[idx]
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(100.dp)
                                .background(mediaUploadBackgroundGray, RoundedCornerShape(10.dp))
                                .clickable {
                                    // The preview info is built only from the URL. The file name
                                    // is the last path segment, with a fixed fallback name when
                                    // the URI has no path segments.
                                    val uri = Uri.parse(url)
                                    val name = uri.lastPathSegment ?: if (type == MediaUtils.MediaType.IMAGE) "image.jpg" else "video.mp4"
                                    // The MIME type is a wildcard chosen from the media type
                                    // alone, not from the file extension; fileSize is passed as 0
                                    // because no size is known here.
                                    val mime = if (type == MediaUtils.MediaType.IMAGE) "image/*" else "video/*"
                                    onMediaClick(
                                        MediaUtils.MediaInfo(
                                            uri = uri,
                                            type = type,
                                            fileName = name,
                                            fileSize = 0L,
                                            mimeType = mime
                                        )
                                    )
                                },
                            contentAlignment = Alignment.TopStart
                        ) {
                            val ctx = LocalContext.current
                            // Declared as var because the video branch replaces the builder with a
                            // configured copy.
                            var requestBuilder = ImageRequest.Builder(ctx)
                                .data(url)
                                .crossfade(true)
                            
                            // 如果是视频，设置预览帧
                            if (type == MediaUtils.MediaType.VIDEO) {
                                // For videos, the thumbnail shown is the frame at 1000 ms into the
                                // clip.
                                requestBuilder = requestBuilder.videoFrameMillis(1000L) // 获取第1秒的帧
                            }
                            
                            // The loaded image fills the whole 100dp tile; the request carries
                            // crossfade and, for videos, the frame time.
                            AsyncImage(
                                modifier = Modifier.fillMaxSize(),
                                model = requestBuilder.build(),
                                contentDescription = if (type == MediaUtils.MediaType.VIDEO) "\b\b\b\b" else "",
                            )
                        }
                    } else {
                        // The empty slot takes the same weight as a tile, so a lone last item
                        // keeps half the row's width instead of stretching across it.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
            // A 12dp gap goes only between rows, not after the last one.
            if (row < rows - 1) Spacer(modifier = Modifier.height(12.dp))
        }
        // A fixed 12dp bottom gap, added even when there are no rows, so an empty grid still takes
        // 12dp of height.
        Spacer(modifier = Modifier.height(12.dp))
    }
}
