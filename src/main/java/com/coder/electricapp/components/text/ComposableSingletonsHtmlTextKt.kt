package com.coder.electricapp.components.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * HTML富文本容器使用示例
 */
@Preview(showBackground = true)
@Composable
fun HtmlTextExample() {
    // The samples go from simple to messy. The third one writes "\\r\\n", which in Kotlin is a
    // literal backslash-r-backslash-n in the text, not a line break. It also mixes &nbsp;-only
    // paragraphs with inline-styled spans. The last sample has no tags at all. Only HtmlRichText
    // gets an explicit textStyle; the MessageHtmlContent calls use their own defaults.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题
        Text(
            text = "HTML富文本显示测试",
            fontWeight = FontWeight.Bold
        )

        // 电工审核通过消息的HTML样式
        HtmlRichText(
            html = "<p><b>电工审核通过</b></p>",
            modifier = Modifier.padding(vertical = 4.dp),
            textStyle = TextStyle(fontSize = 14.sp)
        )

        // 企业审核通过消息的HTML样式
        MessageHtmlContent(
            html = "<p><b>企业审核通过</b></p><p>公司名称: <i>测试公司</i></p><p>信用代码: 123456789</p>",
            modifier = Modifier.padding(vertical = 8.dp)
        )

        // 带有空段落和span标签的复杂HTML
        MessageHtmlContent(
            html = "<p>&nbsp;</p>\\r\\n<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">&nbsp;<b>企业审核通过</b></span></p>\\r\\n<p>&nbsp;</p>\\r\\n<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">公司名称</span></p>\\r\\n<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">信用代码</span></p>",
            modifier = Modifier.padding(vertical = 8.dp)
        )

        // 纯文本（无HTML标签）
        MessageHtmlContent(
            html = "这是纯文本内容，没有HTML标签",
            modifier = Modifier.padding(vertical = 8.dp)
        )
    }
}
