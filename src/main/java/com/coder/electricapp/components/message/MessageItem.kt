/*
 * Renders one message row in a column: an optional unread dot, a one-line title, the time at the
 * right, the HTML body through MessageHtmlContent, and a divider at the bottom. The caller decides
 * the read and selected state; the row only reflects them through the dot, the title weight and
 * the background colour.
 */
package com.coder.electricapp.components.message

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.components.text.MessageHtmlContent
import com.coder.electricapp.ui.theme.CardDividerGray
import com.coder.electricapp.ui.theme.FormBackgroundGray
import com.coder.electricapp.ui.theme.IconBadgeRed
import com.coder.electricapp.ui.theme.MessageContentTextGray
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.White

/**
 * 消息列表项
 *
 * @param id 消息ID
 * @param type 消息类型
 * @param title 标题
 * @param content 内容（HTML）
 * @param time 时间
 * @param isRead 是否已读，未读时标题前显示红点
 * @param isSelected 是否选中，选中时背景变灰
 * @param onClick 点击事件
 */
@Composable
fun MessageItem(
    id: Int = 0,
    type: Int = 0,
    title: String,
    content: String,
    time: String,
    isRead: Boolean,
    isSelected: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The background and click target come before the padding in the chain. So the grey or white
    // fill and the tappable area cover the full row, including the 16dp and 12dp padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) FormBackgroundGray else White)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 8dp dot and its 6dp gap are only composed when the message is unread. A read
            // title therefore starts 14dp further left than an unread one.
            if (!isRead) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(IconBadgeRed, CircleShape)
                )
                Spacer(modifier = Modifier.width(6.dp))
            }
            // weight(1f) makes the title be measured after the unweighted dot and time. The time
            // always keeps its full width, and a long title is cut to one line with an ellipsis.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = TextBlack,
                fontSize = 16.sp,
                fontWeight = if (isRead) FontWeight.Normal else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = time, color = MessageContentTextGray, fontSize = 12.sp)
        }
        Spacer(modifier = Modifier.height(6.dp))
        MessageHtmlContent(html = content)
        Spacer(modifier = Modifier.height(12.dp))
        // The divider sits inside the column's padding, so it is inset 16dp from both edges rather
        // than running edge to edge.
        HorizontalDivider(color = CardDividerGray)
    }
}
