/*
 * Turns HTML strings into Compose text in two ways. HtmlRichText parses the HTML with Jsoup and
 * walks the body tree into an AnnotatedString that keeps line breaks and bold, italic and
 * underline spans. MessageHtmlContent passes the HTML to HtmlUtils.formatHtmlForDisplay and shows
 * at most two gray lines, ending in an ellipsis. Both remember the converted text keyed on the
 * html string, so it is rebuilt only when the input changes.
 */
package com.coder.electricapp.components.text

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.MessageHtmlTextGray
import com.coder.electricapp.utils.HtmlUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

/**
 * HTML富文本：保留段落换行和加粗、斜体、下划线
 *
 * @param html HTML内容
 * @param modifier 修饰符
 * @param textStyle 文字样式
 */
@Composable
fun HtmlRichText(
    html: String,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle(fontSize = 14.sp)
) {
    val text = remember(html) { htmlToAnnotatedString(html) }
    Text(text = text, modifier = modifier, style = textStyle)
}

/**
 * 消息HTML内容：按段落提取成一行纯文本显示
 *
 * @param html HTML内容
 * @param modifier 修饰符
 */
@Composable
fun MessageHtmlContent(
    html: String,
    modifier: Modifier = Modifier
) {
    val text = remember(html) { HtmlUtils.formatHtmlForDisplay(html) }
    Text(
        text = text,
        modifier = modifier,
        color = MessageHtmlTextGray,
        fontSize = 14.sp,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * 把HTML转成AnnotatedString；字符串形式的"\r\n"按换行处理，首尾空白去掉
 */
private fun htmlToAnnotatedString(html: String): AnnotatedString {
    // The replacements match the literal backslash-r-backslash-n and backslash-n character pairs,
    // not real control characters, and turn them into br tags so they come out of parsing as line
    // breaks.
    val body = Jsoup.parse(html.replace("\\r\\n", "<br>").replace("\\n", "<br>")).body()
    val text = buildAnnotatedString { appendHtmlNode(body) }
    // The finished string is trimmed as a whole, not node by node. For example "\n\nHi\n" gives
    // start 2 and end 4, so only "Hi" is kept, with its styles.
    val start = text.text.indexOfFirst { !it.isWhitespace() }
    val end = text.text.indexOfLast { !it.isWhitespace() } + 1
    return if (start < 0) AnnotatedString("") else text.subSequence(start, end)
}

private fun AnnotatedString.Builder.appendHtmlNode(node: Node) {
    // Reads the text built so far, so a text node right after a br or a block break drops its
    // leading spaces.
    val atLineStart = length == 0 || toAnnotatedString().text.endsWith('\n')
    if (node is TextNode) {
        // 行首的空白（含&nbsp;）不显示
        val text = node.text().replace('\u00a0', ' ')
        append(if (atLineStart) text.trimStart() else text)
        return
    }
    if (node !is Element) return
    if (node.tagName() == "br") {
        append('\n')
        return
    }
    // 块级元素另起一行
    if (node.isBlock && !atLineStart) append('\n')
    val style = when (node.tagName()) {
        "b", "strong" -> SpanStyle(fontWeight = FontWeight.Bold)
        "i", "em" -> SpanStyle(fontStyle = FontStyle.Italic)
        "u" -> SpanStyle(textDecoration = TextDecoration.Underline)
        else -> null
    }
    if (style != null) {
        // Nested style tags stack, so b inside i renders bold italic.
        withStyle(style) { node.childNodes().forEach { appendHtmlNode(it) } }
    } else {
        node.childNodes().forEach { appendHtmlNode(it) }
    }
}
