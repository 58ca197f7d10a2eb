/*
 * Renders one saved address as a rounded gray card, with the name and phone on one line, the
 * address below them and an optional edit icon on the right. The caller's flags pick the green
 * outline and which callback a tap on the card fires. The card keeps no state of its own, so the
 * caller must pass new flags to change how it looks.
 */
package com.coder.electricapp.components.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.FormBackgroundGray
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.TextGray

/**
 * Only name, phone, address and onEditClick are required. With the defaults, the card has no
 * outline, shows the edit icon, and a tap anywhere on it calls onEditClick, because isSelected is
 * false.
 */
@Composable
fun AddressItem(
    name: String,
    phone: String,
    address: String,
    onEditClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDefault: Boolean = false,
    isSelected: Boolean = false,
    onClick: () -> Unit = {},
    showEdit: Boolean = true,
    isHighlighted: Boolean = false
) {
    // The green outline is drawn only when isDefault and isSelected are both true, or when
    // isHighlighted is true. For example, isSelected=true with isDefault=false gives no outline,
    // but taps still go to onClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(FormBackgroundGray, RoundedCornerShape(5.dp))
            .then(
                if (isDefault && isSelected) Modifier.border(2.dp, GreenPrimary, RoundedCornerShape(5.dp))
                else if (isHighlighted) Modifier.border(2.dp, GreenPrimary, RoundedCornerShape(5.dp))
                else Modifier
            )
            // In selection mode a tap picks the address, otherwise it opens the editor
            .clickable { if (isSelected) onClick() else onEditClick() }
            .padding(horizontal = 16.dp, vertical = 22.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all the width the icon leaves, so a long address wraps
        // instead of pushing the icon off the card.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = name,
                    fontSize = 16.sp,
                    color = TextBlack
                )
                Spacer(Modifier.size(16.dp))
                Text(
                    text = phone,
                    fontSize = 14.sp,
                    color = TextGray
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(
                text = address,
                fontSize = 14.sp,
                color = TextBlack
            )
        }
        // With showEdit false, the icon is gone and the card's tap is the only way to reach
        // onEditClick, and only when isSelected is false.
        if (showEdit) {
            // The icon's own clickable takes the tap, so it calls onEditClick even when isSelected
            // is true and the card would call onClick instead.
            Image(
                painter = painterResource(id = R.drawable.ic_editor),
                contentDescription = "编辑地址",
                modifier = Modifier
                    .size(24.dp)
                    .clickable { onEditClick() }
            )
        }
    }
}

@Composable
@Preview
fun AddressItemPreview() {
    ElectricAppTheme {
    }
}
