/*
 * Gates composable content behind the media permissions listed by
 * MediaUtils.getRequiredPermissions(). MediaPermissionHandler requests them all at once and shows
 * content only when every one is granted. When a rationale is called for, it routes the request
 * through PermissionRationaleDialog: the confirm button relaunches the request, and dismissing
 * reports back through onRationaleDismissed. The dialog's visibility lives in one remembered flag
 * that an effect sets and the dialog buttons clear. PermissionItem is a separate bullet row with a
 * title and a dimmer description.
 */
package com.coder.electricapp.components.form.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.textBlack
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/**
 * Until every permission is granted, nothing from content is composed; only the system request or
 * the rationale dialog appears. Once granted, content receives the live permission state, so it
 * can inspect or re-request permissions itself.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun MediaPermissionHandler(
    onPermissionGranted: () -> Unit = {},
    onRationaleDismissed: () -> Unit = {},
    content: @Composable (MultiplePermissionsState) -> Unit
) {
    // Previews render the content with a state that reports every permission as granted
    if (LocalInspectionMode.current) {
        val fakeState = object : MultiplePermissionsState {
            override val permissions: List<PermissionState> = emptyList()
            override val revokedPermissions: List<PermissionState> = emptyList()
            override val allPermissionsGranted: Boolean = true
            override val shouldShowRationale: Boolean = false
            // Content that requests permissions in a preview gets a no-op.
            override fun launchMultiplePermissionRequest() {}
        }
        content(fakeState)
        return
    }
    val multiplePermissionsState = rememberMultiplePermissionsState(
        permissions = MediaUtils.getRequiredPermissions()
    )

    // The flag is kept apart from the when below, so the dialog stays up even if the permission
    // state switches branch while it is open.
    val showRationaleDialog = remember { mutableStateOf(false) }

    // Keyed on the granted flag, so the effect restarts each time the flag flips.
    // onPermissionGranted fires on first composition if access is already granted, and again each
    // time the flag turns from false to true. A flip to false runs the block without calling
    // anything.
    LaunchedEffect(multiplePermissionsState.allPermissionsGranted) {
        if (multiplePermissionsState.allPermissionsGranted) {
            onPermissionGranted()
        }
    }

    when {
        multiplePermissionsState.allPermissionsGranted -> {
            content(multiplePermissionsState)
        }
        multiplePermissionsState.shouldShowRationale -> {
            // The request is held back here until the user confirms in the dialog below.
            // Keyed on Unit, so the dialog opens once when this branch enters composition.
            LaunchedEffect(Unit) {
                showRationaleDialog.value = true
            }
        }
        else -> {
            // Fires the system request once when this branch enters composition, for example when
            // nothing has been asked yet. It is not repeated on recomposition while the branch
            // stays active.
            LaunchedEffect(Unit) {
                multiplePermissionsState.launchMultiplePermissionRequest()
            }
        }
    }

    if (showRationaleDialog.value) {
        // Both buttons clear the flag before acting, so the dialog closes whether the user goes on
        // to the system request or backs out.
        PermissionRationaleDialog(
            onConfirm = {
                showRationaleDialog.value = false
                multiplePermissionsState.launchMultiplePermissionRequest()
            },
            onDismiss = {
                showRationaleDialog.value = false
                onRationaleDismissed()
            }
        )
    }
}

@Composable
private fun PermissionRationaleDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Tapping outside the dialog or pressing back counts as cancel, since onDismissRequest shares
    // the onDismiss handler.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsMediaPermissionHandlerKt.rationaleTitle,
        text = ComposableSingletonsMediaPermissionHandlerKt.rationaleText,
        confirmButton = {
            Button(
                onClick = onConfirm,
                modifier = Modifier,
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = greenPrimary
                ),
                content = ComposableSingletonsMediaPermissionHandlerKt.grantPermissionButtonLabel
            )
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier,
                shape = RoundedCornerShape(6.dp),
                content = ComposableSingletonsMediaPermissionHandlerKt.cancelButtonLabel
            )
        },
        shape = RoundedCornerShape(12.dp)
    )
}

@Composable
internal fun PermissionItem(
    title: String,
    description: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The fixed 16dp bullet column keeps title and description text aligned from one item to
        // the next.
        Text(
            text = "\u2022",
            modifier = Modifier.width(16.dp),
            color = textBlack,
            fontSize = 14.sp
        )
        
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = textBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            
            // The description uses the title colour at 70% alpha so it reads as secondary.
            Text(
                text = description,
                color = textBlack.copy(alpha = 0.7f),
                fontSize = 12.sp
            )
        }
    }
}
